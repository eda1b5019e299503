package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemTemplate implements StatLabels {
    public int itemId;
    public String name;
    public String description;
    public String iconName;
    public int attack;
    public int defense;
    public int buyPrice;
    public int sellPrice;
    public int[] stats;
    public Skill[] effects;
    public IntTriple[] drops;
    
    public ItemTemplate(final int itemId) {
        this.stats = new int[StatLabels.labels.length];
        this.itemId = itemId;
    }
    
    public final void load(final DataInputStream dataInputStream) throws IOException {
        this.name = dataInputStream.readUTF();
        dataInputStream.readUTF();
        this.buyPrice = dataInputStream.readInt();
        this.sellPrice = dataInputStream.readInt();
        this.description = dataInputStream.readUTF();
        final byte b = dataInputStream.readByte();
        this.effects = new Skill[b];
        for (int i = 0; i < b; ++i) {
            final Skill skill;
            final Skill skill2 = skill = new Skill();
            final DataInputStream dataInputStream2 = dataInputStream;
            final Skill skill3 = skill;
            skill3.buffIndex = dataInputStream2.readInt();
            skill3.chance = dataInputStream2.readByte();
            this.effects[i] = skill2;
        }
        this.attack = dataInputStream.readInt();
        this.defense = dataInputStream.readInt();
        final byte b2 = dataInputStream.readByte();
        this.drops = new IntTriple[b2];
        for (int j = 0; j < b2; ++j) {
            final IntTriple intTriple2;
            final IntTriple intTriple = intTriple2 = new IntTriple();
            final DataInputStream dataInputStream3 = dataInputStream;
            final IntTriple intTriple3 = intTriple;
            intTriple.first = dataInputStream3.readInt();
            intTriple3.second = dataInputStream3.readByte();
            intTriple3.third = dataInputStream3.readByte();
            this.drops[j] = intTriple2;
        }
        this.iconName = dataInputStream.readUTF();
        for (int n = 0; n < this.stats.length; ++n) {
            this.stats[n] = dataInputStream.readInt();
        }
    }
    
    public final String toString() {
        return this.name;
    }
}
