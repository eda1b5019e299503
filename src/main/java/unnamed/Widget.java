package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A picture a script puts on the screen (GameData.overlays), at screen position posX/posY;
 * name is the signal that removes it. update() releases it.
 */
public abstract class Widget {
    public int posX;
    public int posY;
    public String name;

    public Widget(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public abstract void draw(Graphics graphics, int offsetX, int offsetY);

    public abstract void update();
}
