package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The timeline of a cut-scene: for each actor (Spawn) its list of tracks. A track moves its actor while the
 * frame lies in its window [position.x, position.y]: PathMover along a segment, NpcSpawn onto another actor.
 */
public final class TriggerList {
    public Component[][] tracks;

    public TriggerList() {
    }

    public final void readFrom(DataInputStream in, Context context) throws IOException {
        this.tracks = new Component[context.spawns.length][];
        for (int i = 0; i < this.tracks.length; i++) {
            this.tracks[i] = new Component[in.readByte()];
            for (int j = 0; j < this.tracks[i].length; j++) {
                Component track;
                if (in.readByte() == 1) {
                    track = new NpcSpawn();
                } else {
                    track = new PathMover();
                }
                track.readFrom(in, context);
                this.tracks[i][j] = track;
            }
        }
    }

    /**
     * The track of actor index that covers the frame, or null. A later track wins where windows overlap.
     */
    public final Component trackAt(int index, int frame) {
        Component found = null;
        for (int j = 0; j < this.tracks[index].length; j++) {
            Component track = this.tracks[index][j];
            if (track.position.x <= frame && frame <= track.position.y) {
                found = track;
            }
        }
        return found;
    }
}
