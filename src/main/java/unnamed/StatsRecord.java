/*
 * Holds integers read from a binary stream, one per StatLabels label, plus a trailing integer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StatsRecord implements StatLabels {

    public int[] values;
    public String name;
    public int trailer;

    public StatsRecord() {
        values = new int[StatLabels.labels.length];
    }

    /**
     * Reads values.length big-endian ints in order, then the trailer; short input throws
     * EOFException.
     */
    public final void readFrom(DataInputStream stream) throws IOException {
        for (int i = 0; i < values.length; ++i) {
            values[i] = stream.readInt();
        }

        trailer = stream.readInt();
    }
}
