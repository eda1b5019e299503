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
        final byte effectCount = dataInputStream.readByte();
        this.effects = new Skill[effectCount];
        for (int i = 0; i < effectCount; ++i) {
            Skill skill = new Skill();
            skill.buffIndex = dataInputStream.readInt();
            skill.chance = dataInputStream.readByte();
            this.effects[i] = skill;
        }
        this.attack = dataInputStream.readInt();
        this.defense = dataInputStream.readInt();
        final byte dropCount = dataInputStream.readByte();
        this.drops = new IntTriple[dropCount];
        for (int j = 0; j < dropCount; ++j) {
            IntTriple drop = new IntTriple();
            drop.first = dataInputStream.readInt();
            drop.second = dataInputStream.readByte();
            drop.third = dataInputStream.readByte();
            this.drops[j] = drop;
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
