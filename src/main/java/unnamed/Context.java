package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The cut-scene screen (GameScreen state 7), filled by GameLoader.loadScene from a .scene file and started by
 * script command 51. Each update is one frame of the timeline (sceneFrame = the frame): the actors (spawns) follow
 * their tracks, the records whose time is this frame fire, and the timeline holds while a dialogue is up.
 * After the last frame (lastFrame) the actors leave the map and the map screen comes back; the script that
 * started the scene waits while isPlaying.
 */
public final class Context implements Screen {
    public GameScreen owner;
    public int lastFrame;
    public TileMap map;
    public boolean newMap;
    public Spawn[] spawns;
    public Record[] records;
    public TriggerList triggers;
    public boolean isPlaying;
    public int sceneFrame;

    public Context(GameScreen owner) {
        this.owner = owner;
    }

    public final void start() {
        if (this.newMap) {
            this.map.reloadImages();
        }
    }

    public final void stop() {
        if (this.newMap) {
            this.map.destroy();
        }
    }

    public final void paint(Graphics g) {
        this.map.render(g, 0, 0, true);
    }

    public final void update() {
        if (!this.isPlaying || GameData.dialogShown) {
            return;
        }
        if (this.sceneFrame > this.lastFrame) {
            this.isPlaying = false;
            this.map.removeObjects(this.spawns, 1);
            this.owner.changeState(2, this.newMap ? 0 : -1);
            return;
        }
        for (int i = 0; i < this.spawns.length; i++) {
            Component track = this.triggers.trackAt(i, this.sceneFrame);
            if (track != null) {
                Cell cell = track.cellAt(this.sceneFrame);
                this.spawns[i].moveTo(cell.x, cell.y, true);
            } else {
                this.spawns[i].moveTo(this.spawns[i].x, this.spawns[i].y, false);
            }
        }
        TileMap.sortByY(this.map.objects);
        this.map.sortNeeded = true;
        for (int j = 0; j < this.records.length; j++) {
            if (this.records[j].time == this.sceneFrame) {
                this.records[j].apply();
            }
        }
        ++this.sceneFrame;
    }
}
