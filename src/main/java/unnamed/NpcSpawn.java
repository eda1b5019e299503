/*
 * Component bound by index to one of the context's spawns. Its cell is always that spawn's current
 * position, whatever frame is asked, returned as a new Cell on each call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class NpcSpawn extends Component {
    private int spawnIndex;
    private Spawn targetActor;

    
    public NpcSpawn() {
    }
    
    public final Cell cellAt(int frame) {
        return new Cell(this.targetActor.x, this.targetActor.y);
    }
    
    public final void readFrom(DataInputStream dataInputStream, Context context) throws IOException {
        super.readFrom(dataInputStream, context);
        this.spawnIndex = dataInputStream.readByte();
        this.targetActor = context.spawns[this.spawnIndex];
    }
}
