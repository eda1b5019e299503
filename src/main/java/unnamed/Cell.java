package unnamed;

/**
 * A map position in pixels, as a scene track (Component.cellAt) gives it for one frame.
 */
public final class Cell {
    public int x;
    public int y;

    public Cell(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
