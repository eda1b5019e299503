package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Two points read from a scene file: a path segment (PathMover: from min to max) or an actor's box around
 * its feet (Spawn.area: min = left/top offset, max = right/bottom offset).
 */
public final class Bounds {
    public Point min = new Point();
    public Point max = new Point();

    public final void load(DataInputStream in) throws IOException {
        this.min.x = in.readShort();
        this.min.y = in.readShort();
        this.max.x = in.readShort();
        this.max.y = in.readShort();
    }
}
