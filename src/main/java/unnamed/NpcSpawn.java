package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class NpcSpawn extends Component {
    private int spawnIndex;
    private Spawn spawnPoint;

    
    public NpcSpawn() {
    }
    
    public final Cell cellAt(int frame) {
        return new Cell(this.spawnPoint.x, this.spawnPoint.y);
    }
    
    public final void readFrom(DataInputStream dataInputStream, Context context) throws IOException {
        super.readFrom(dataInputStream, context);
        this.spawnIndex = dataInputStream.readByte();
        this.spawnPoint = context.spawns[this.spawnIndex];
    }
}
