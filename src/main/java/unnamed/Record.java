package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A timed event of a cut-scene (NpcDialog, StateSwitch). Context fires it once, on the frame in time.
 * (This is the package's own Record, not java.lang.Record.)
 */
public abstract class Record {
    public int time;

    public void readFrom(DataInputStream in) throws IOException {
        this.time = in.readShort();
    }

    public abstract void apply();
}
