/*
 * Abstract base for positioned objects with a size, offsets, a solid flag and depth; subclasses
 * supply drawing, updating and interaction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Entity {
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public boolean solid = true;
    public int x;
    public int y;
    public int depth;

    /**
     * Bottom edge is y plus height: y 10 with height 16 gives 26.
     */
    public int getBottom() {
        return this.y + this.height;
    }

    public int getX() {
        return this.x;
    }

    public void setPosition(int pX, int pY) {
        this.x = pX;
        this.y = pY;

    }

    /**
     * Draw coordinates come in as parameters, separate from the x and y fields.
     */
    public abstract void draw(Graphics g, int x, int y);

    public abstract void update();

    public abstract void onInteract();
}
