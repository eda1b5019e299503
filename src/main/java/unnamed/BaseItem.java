package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class BaseItem implements IntSetter {
    public int id;
    public String name;
    public String description;
    public int value;
    private int count;
    public int price=-1;
    /**
     * Vật Loại hình
     */
    public int category;

    static {
        String[] labels = new String[]{
                "Tên",
                "Mô tả"
        };
    }


    public BaseItem(int id) {
        this.id = id;
    }

    public BaseItem(int id, String name, String description, int value) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.value = value;
    }

    public final int getCount() {
        return this.count;
    }

    public final void set(int x) {
        this.count = x;
    }

    public final void addCount(int n) {
        this.count += n;
    }

    public final void removeCount(int n) {
        this.count -= n;
    }

    public String toString() {
        return this.name + "x" + this.count;
    }

    public void readFrom(DataInputStream in) throws IOException {
        this.name = in.readUTF();
        this.description = in.readUTF();
        this.value = in.readInt();
    }
}
