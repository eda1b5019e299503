package unnamed;

// A material (Item.bin section 4, GameData.materials): used by synthesis, sold at a hundredth of its price
public final class ExtendedMessage extends BaseItem {
    public int extra;

    public ExtendedMessage(int id, String name, String description, int value, int extra, int price) {
        super(id, name, description, value);
        category = 3;
        this.extra = extra;
        this.price = price;
    }
}
