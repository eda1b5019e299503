package unnamed;

/**
 * A box of a sprite-sheet frame (read by TileLayer): type 0 body, 1 attack, 3 knock-down;
 * the menus use the boxes of a layout frame as rectangles.
 */
public final class HitBox {
    public int type;
    public int x;
    public int y;
    public int width;
    public int height;
}
