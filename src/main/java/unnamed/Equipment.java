/*
 * Equippable item. It reads its slot, price and one int per stat label from a stream after the
 * base fields, and formats a tooltip showing the name, the level requirement, one headline stat
 * chosen by slot, the price and the description.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Equipment extends BaseItem implements StatLabels {
    public int equipSlot;
    public int[] statValues;
    
    static {
        String[] equipTypeNames = new String[] { "Vũ khí", "Quần áo", "Mũ", "Giày", "4", "5", "6", "7" };
    }
    
    public Equipment(final int id) {
        super(id);
        // One stat per StatLabels label, read in label order.
        this.statValues = new int[StatLabels.labels.length];
        this.category = 1;
    }
    
    public final void readFrom(final DataInputStream dataInputStream) throws IOException {
        super.readFrom(dataInputStream);
        // Field order must match the data file: slot byte, one ignored byte, price, then stats.
        this.equipSlot = dataInputStream.readByte();
        dataInputStream.readByte();
        this.price = dataInputStream.readInt();
        for (int i = 0; i < this.statValues.length; ++i) {
            this.statValues[i] = dataInputStream.readInt();
        }
    }
    
    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        if (this.name != "") {
            sb.append(String.valueOf(this.name) + "，");
        }
        if (this.statValues[0] != 0) {
            sb.append("Yêu cầu Level:");
            sb.append(this.statValues[0]);
            sb.append("，");
        }
        // The slot picks the shown stat: 0 shows stat 4 as attack, 1 stat 11 as defense, 2 stat 1
        // as HP cap, and 3 stat 9 as crit in per mille. Other slots show none, and a zero stat is
        // left out.
        switch (this.equipSlot) {
            case 0: {
                if (this.statValues[4] != 0) {
                    sb.append("Tấn công:");
                    sb.append(this.statValues[4]);
                    sb.append("，");
                    break;
                }
                break;
            }
            case 1: {
                if (this.statValues[11] != 0) {
                    sb.append("Phòng thủ:");
                    sb.append(this.statValues[11]);
                    sb.append("，");
                    break;
                }
                break;
            }
            case 2: {
                if (this.statValues[1] != 0) {
                    sb.append("HP giới hạn:");
                    sb.append(this.statValues[1]);
                    sb.append("，");
                    break;
                }
                break;
            }
            case 3: {
                if (this.statValues[9] != 0) {
                    sb.append("Chí mạng:");
                    sb.append(this.statValues[9]);
                    sb.append("‰，");
                    break;
                }
                break;
            }
        }
        // Example: a weapon with stat 4 of 25, no level requirement and price 100 yields the name,
        // then Tấn công:25， and then Mua bán:100。
        if (this.price != 0) {
            sb.append("Mua bán:");
            sb.append(this.price);
            sb.append("。");
        }
        if (this.description != null) {
            sb.append(this.description);
            sb.append("。");
        }
        return sb.toString();
    }
}
