package unnamed;

/**
 * Four ints: a rectangle (frame bounds, map event areas); the screen shatter effect keeps
 * a piece's position in x/y and its velocity in width/height.
 */
public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    public final String toString() {
        return x + "," + y + "," + width + "," + height;
    }
}
