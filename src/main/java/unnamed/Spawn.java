package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One actor of a cut-scene, placed on the scene's map (TileMap.objects). x,y is the point of its feet, where
 * its animation is drawn; area is its box around that point. Context moves it along its tracks.
 */
public final class Spawn extends Entity {
    public Point position;
    public Bounds area;
    public CachedAnimation sprite;
    public int frame;
    private int action;
    private String path;

    /** index: the actor's place in Context.spawns, kept in width as the map keeps an object's index. */
    public Spawn(int index, Context context) {
        this.width = index;
    }

    public final void setup(CachedAnimation sprite, int frame) {
        this.sprite = sprite;
        this.path = sprite.data.path;
        this.frame = frame;
        this.action = frame;
        setPosition(this.position.x, this.position.y);
        this.depth = this.area.max.x - this.area.min.x;
        this.height = this.area.max.y - this.area.min.y;
    }

    /**
     * Puts the actor at the track's position for this frame. A character sheet (stand 0-3, walk 4-7 by
     * direction) walks while on a track and faces the way it goes.
     */
    public final void moveTo(int nx, int ny, boolean onTrack) {
        if (this.frame < 8 && this.sprite.getCount() > 7) {
            int dx = nx - this.x;
            int dy = ny - this.y;
            int dir = this.action & 3;
            if (dx != 0 || dy != 0) {
                if ((dx < 0 ? -dx : dx) >= (dy < 0 ? -dy : dy)) {
                    dir = dx > 0 ? 3 : 2;
                } else {
                    dir = dy > 0 ? 0 : 1;
                }
            }
            this.action = onTrack ? 4 + dir : dir;
        }
        setPosition(nx, ny);
    }

    public int getBottom() {
        return this.y;
    }

    public final void draw(Graphics g, int viewX, int viewY) {
        this.sprite.advance(this.action, -1);
        this.sprite.draw(g, this.x - viewX, this.y - viewY);
    }

    /** Releases the animation (map cleared, actor taken off the map). */
    public final void update() {
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
    }

    /** Loads the animation again (map images reloaded). */
    public final void onInteract() {
        if (this.sprite == null) {
            this.sprite = new CachedAnimation(this.path);
        }
    }
}
