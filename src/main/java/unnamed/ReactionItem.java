package unnamed;

/**
 * số mệnh Sau phục hồi vật
 */
public final class ReactionItem extends BaseItem {
    public int hpRestore;
    public int furyRestore;
    public int hpRestorePercent;
    public int furyRestorePercent;

    public ReactionItem(int id, String name, String description, int value,
                        int lifeReply, int angerReaction, int lifeReplyPercent, int angerReactionPercent, int price) {
        super(id, name, description, value);
        category = 0;
        this.hpRestore = lifeReply;
        this.furyRestore = angerReaction;
        this.hpRestorePercent = lifeReplyPercent;
        this.furyRestorePercent = angerReactionPercent;
        this.price = price;
    }

    public final String toString() {
        StringBuffer result = new StringBuffer();
        if (!"".equals(name)) {
            result.append(name + "，");
        }

        if (hpRestore != 0) {
            result.append("Cuộc sống trả lời:");
            result.append(hpRestore);
            result.append("，");
        }

        if (furyRestore != 0) {
            result.append("Phản ứng giận dữ:");
            result.append(furyRestore);
            result.append("，");
        }

        if (hpRestorePercent != 0) {
            result.append("Cuộc sống trả lời:");
            result.append(hpRestorePercent);
            result.append("%，");
        }

        if (furyRestorePercent != 0) {
            result.append("Phản ứng giận dữ:");
            result.append(furyRestorePercent);
            result.append("%，");
        }

        if (price != 0) {
            result.append("Mua Giá:");
            result.append(price);
            result.append("。");
        }

        return result.toString();
    }
}
