/*
 * Holds a position and size, 100 by 100 by default, and loads them from a binary stream;
 * subclasses supply indexed cell lookup.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class Component {
    public Point position = new Point();
    public int width = 100;
    public int height = 100;

    public abstract Cell cellAt(int index);

    public void readFrom(DataInputStream stream, Context context) throws IOException {
        // The leading byte is discarded, then four signed 16-bit values follow in this order.
        stream.readByte();
        position.x = stream.readShort();
        position.y = stream.readShort();
        width = stream.readShort();
        height = stream.readShort();
    }
}
