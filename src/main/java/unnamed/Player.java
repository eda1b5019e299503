package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A hero (faction 1). Stats come from the level (exp thresholds 50*L*(L-1)), the four equipped
 * items (GameData.equipment indices: weapon, clothes, hat, shoes) and buffs. Mode 0 is the player's
 * own hero, mode 4 a follower that paths after its leader (target).
 */
public final class Player extends CombatUnit {
    /** Holds the experience the current level started at. */
    public static final class Threshold {
        public int amount;
    }

    public boolean followCamera;
    public int experience;
    public int displayedExperience;
    public int nextLevelExp;
    public Threshold levelStartExp = new Threshold();
    public int[] equipped = {-1, -1, -1, -1};
    public int heroSheetIndex;
    private int mode;
    private int level = 1;

    /** The flag (true for the new hero) is not used. */
    public Player(int id, Sprite leader, Pathfinder pathfinder, boolean flag) {
        super(id, leader, pathfinder);
        faction = 1;
        collidable = false;
        setExperience(0);
        health = getStat(1);
    }

    public final void setup(int id) {
        if (VocTable.heroes != null && heroSheetIndex < VocTable.heroes.length) {
            animation = new CachedAnimation("/" + VocTable.heroes[heroSheetIndex]);
            refresh();
        } else {
            super.setup(id);
        }
    }

    private static int expFor(int level) {
        return 50 * level * (level - 1);
    }

    public final int getStat(int index) {
        int value = 0;
        switch (index) {
            case 0:
                return level;
            case 1:
                value = 30 + 10 * level;
                break;
            case 3:
                value = 3 + level;
                break;
            case 4:
                value = 6 + 2 * level;
                break;
            case 9:
                value = 50;
                break;
            case 10:
                value = 3;
                break;
            case 11:
                value = level >> 1;
                break;
            case 15:
                value = 1;
                break;
        }

        for (int slot = 0; slot < equipped.length; ++slot) {
            if (equipped[slot] != -1) {
                value += GameData.equipment[equipped[slot]].statValues[index];
            }
        }

        return addBonus(index, value);
    }

    public final void setMode(int mode) {
        this.mode = mode;
        path = null;
    }

    public final void setLeader(Sprite leader) {
        target = leader;
    }

    public final void update(TileMap map) {
        if (mode == 4 && target != null && path == null && stepCount == 0 && isFree()
                && distanceTo(target) > TileMap.tileSize) {
            pathfinder.findPath(this, target.x, target.y);
        }
        super.update(map);
    }

    /** FIRE: open the chest in front, or attack (the next step of the combo). */
    public final void onFirePressed(TileMap map) {
        for (Sprite sprite = map.sprites.head; sprite != null; sprite = sprite.next) {
            if (sprite instanceof Chest && sprite.solid && isAdjacentTo(sprite)) {
                ((Chest) sprite).open();
                return;
            }
        }

        if (canAct()) {
            startAttack();
        }
    }

    /** Sets the experience; the level follows it. */
    public final void setExperience(int exp) {
        experience = exp;
        displayedExperience = exp;
        level = 1;
        while (expFor(level + 1) <= exp) {
            ++level;
        }
        levelStartExp.amount = expFor(level);
        nextLevelExp = expFor(level + 1);
    }

    /** Adds experience; a level-up refills health. */
    public final void addExperience(int exp) {
        int before = level;
        setExperience(experience + exp);
        if (level > before) {
            health = getStat(1);
            GameData.messageQueue.addElement(new Announcement("Lên cấp " + level + "!", 1500, false));
        }
    }

    /** Returns the item in the slot to the bag and empties the slot. */
    public final void unequip(int slot) {
        GameData.equipment[equipped[slot]].addCount(1);
        equipped[slot] = -1;
        if (health > getStat(1)) {
            health = getStat(1);
        }
    }

    /** Special gear: the hero sheet VocTable.heroes[flag]. */
    public final void setHeroSheet(int flag) {
        heroSheetIndex = flag;
        dispose();
        setup(width);
    }

    public final void writeState(DataWriter writer) {
        writer.writeInt(experience);
        writer.writeInt(health);
        writer.writeInt(fury);
        writer.writeInt(heroSheetIndex);
        for (int slot = 0; slot < equipped.length; ++slot) {
            writer.writeInt(equipped[slot]);
        }
    }

    public final void readFrom(DataInputStream in) throws IOException {
        setExperience(in.readInt());
        health = in.readInt();
        fury = in.readInt();
        int flag = in.readInt();
        for (int slot = 0; slot < equipped.length; ++slot) {
            equipped[slot] = in.readInt();
        }
        if (flag != heroSheetIndex) {
            setHeroSheet(flag);
        }
    }
}
