package unnamed;

// A quest / key item (Item.bin section 3, GameData.questItems): never sold
public final class Message extends BaseItem {

    public Message(int id, String name, String description, int value) {
        super(id, name, description, value);
        category = 2;
    }
}
