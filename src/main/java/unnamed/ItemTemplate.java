/*
 * Enemy definition read from a data stream: name, kind, experience reward, body and arrow sprites,
 * gold range, buffs applied on hit with their chances, item drops with category and chance, and
 * one int per stat label.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemTemplate implements StatLabels {
    public int enemyId;
    public String name;
    public String bodySprite;
    public String arrowSprite;
    public int goldMin;
    public int goldMax;
    public int enemyKind;
    public int expReward;
    public int[] stats;
    public Skill[] onHitBuffs;
    public IntTriple[] drops;
    
    public ItemTemplate(final int itemId) {
        this.stats = new int[StatLabels.labels.length];
        this.enemyId = itemId;
    }
    
    /**
     * Reads fields in the exact file order, skipping one string after the name, so any change must
     * follow the file layout.
     */
    public final void load(final DataInputStream dataInputStream) throws IOException {
        this.name = dataInputStream.readUTF();
        dataInputStream.readUTF();
        this.enemyKind = dataInputStream.readInt();
        this.expReward = dataInputStream.readInt();
        this.bodySprite = dataInputStream.readUTF();
        // List lengths are signed bytes, so each list holds at most 127 entries.
        final byte effectCount = dataInputStream.readByte();
        this.onHitBuffs = new Skill[effectCount];
        for (int i = 0; i < effectCount; ++i) {
            Skill skill = new Skill();
            skill.buffIndex = dataInputStream.readInt();
            skill.chance = dataInputStream.readByte();
            this.onHitBuffs[i] = skill;
        }
        this.goldMin = dataInputStream.readInt();
        this.goldMax = dataInputStream.readInt();
        final byte dropCount = dataInputStream.readByte();
        this.drops = new IntTriple[dropCount];
        for (int j = 0; j < dropCount; ++j) {
            IntTriple drop = new IntTriple();
            drop.itemIndex = dataInputStream.readInt();
            drop.itemCategory = dataInputStream.readByte();
            drop.dropChance = dataInputStream.readByte();
            this.drops[j] = drop;
        }
        this.arrowSprite = dataInputStream.readUTF();
        // Stats come last, one int per StatLabels label in label order.
        for (int n = 0; n < this.stats.length; ++n) {
            this.stats[n] = dataInputStream.readInt();
        }
    }
    
    public final String toString() {
        return this.name;
    }
}
