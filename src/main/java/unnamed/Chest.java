/*
 * A map chest: readFrom loads its fields, setup builds its box animation, and open rolls its loot
 * table, adds any gold bonus and queues a summary for the player. readFrom must run before open,
 * because open reads state and items. The opened flag chooses the frame that draw shows.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Chest extends Sprite {
    public boolean opened;
    public String mapPrefix;
    private byte state;
    /**
     * Indexed by state; the constructor runs while state is still 0, so the label always comes
     * from the first entry.
     */
    private static String[] stateNames = {
        "Ng\u1ef1c", "Ng\u1ef1c", "Ng\u1ef1c"
    };
    public int spawnTileX;
    public int spawnTileY;
    public boolean locked;
    private ItemUsage[] items;
    private int bonusMin;
    private int bonusMax;
    private static String imagePath = new StringBuffer().append("/").append(GameConfig.boxSprite).toString();
    private int openState;

    public Chest() {
        super(-2, null, null);
        super.label = stateNames[state];
    }

    public final void setup(int width) {
        super.width = width;
        super.animation = new CachedAnimation(imagePath);
        super.animation.advance(0, -1);
        refresh();
    }

    /**
     * Fields are read in a fixed order that must match how the data was written; the item count is
     * a signed byte, so it allows at most 127 entries.
     */
    public final void readFrom(DataInputStream stream) throws IOException {
        mapPrefix = stream.readUTF();
        state = stream.readByte();
        spawnTileX = stream.readInt();
        spawnTileY = stream.readInt();
        locked = stream.readBoolean();
        byte count = stream.readByte();
        items = new ItemUsage[count];
        for (int i = 0; i < count; i++) {
            ItemUsage item = new ItemUsage();
            item.itemIndex = stream.readInt();
            item.itemCategory = stream.readByte();
            item.chance = stream.readByte();
            item.minRoll = stream.readByte();
            item.maxRoll = stream.readByte();
            items[i] = item;
        }
        bonusMin = stream.readInt();
        bonusMax = stream.readInt();
    }

    public final void setOpened(boolean opened) {
        this.opened = opened;
        if (opened) {
            // openState is the frame that draw passes to the animation: 1 once opened, 0 while
            // closed.
            openState = 1;
        } else {
            openState = 0;
        }
    }

    public final void open() {
        if (opened) {
            // An opened chest yields nothing more; it queues a notice and clears the keys so the
            // same press does not repeat.
            GameData.messageQueue.addElement(new Announcement("D\u7bb1\u5b50\u662f\u5f00\u7740\u7684", 1500, true));
            GameScreen.clearKeyState();
            return;
        }
        // state 1 hands out nothing; state 2 uses the items without showing a summary
        if (state != 1) {
            if (state != 2) {
                Vector labels = new Vector();
                Vector counts = new Vector();
                for (int i = 0; i < items.length; i++) {
                    String name;
                    // Only non-null names from rollLoot are listed, each paired with the item's
                    // amount read after the roll, so labels and counts stay aligned by index.
                    if ((name = items[i].rollLoot()) != null) {
                        labels.addElement(name);
                        counts.addElement(new Integer(items[i].amount));
                    }
                }
                
                int bonus;
                // A roll of 0, for example with bonusMin and bonusMax both 0, adds no gold and no
                // line to the summary.
                if ((bonus = Util.randomRange(bonusMin, bonusMax)) != 0) {
                    labels.addElement("Ti\u1ec1n");
                    GameData.gold += bonus;
                    counts.addElement(new Integer(bonus));
                }
                
                GameData.messageQueue.addElement(new ChoiceMenu(labels, counts, 10000, true));
            } else {
                for (int i = 0; i < items.length; i++) {
                    items[i].rollLoot();
                }
            }
            // State 1 never reaches this line, so such a chest stays unopened.
            setOpened(true);
        }
        GameScreen.clearKeyState();
    }

    public final void draw(Graphics graphics, int cameraX, int cameraY) {
        if (super.solid) {
            super.animation.advance(openState, -1);
            super.animation.draw(graphics, super.x - cameraX, super.y - cameraY);
        }
    }

    /**
     * A chest stands still; the hero's FIRE opens it (Player.onFirePressed).
     */
    public final void update(TileMap map) {
    }

    public final void onPress(TileMap map) {
    }

    public final void onRelease(TileMap map) {
    }
}
