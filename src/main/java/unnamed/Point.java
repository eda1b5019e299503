package unnamed;

/**
 * A pair of ints. In Component.position it is a time window (x = first frame, y = last frame);
 * elsewhere a map position in pixels.
 */
public final class Point {
    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
