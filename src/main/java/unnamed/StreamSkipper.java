/*
 * Advances a data stream past two 32-bit ints, discarding them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StreamSkipper {
    /**
     * Consumes eight bytes, or throws EOFException if the stream ends first.
     */
    public final void skipInts(DataInputStream stream, boolean flag) throws IOException {
        stream.readInt();
        stream.readInt();
    }
}
