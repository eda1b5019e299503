package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A map actor (NPC, and the base of CombatUnit and Chest). The id is kept in Entity.width
 * (players 0..n-1, map NPCs their Npc.bin index, enemies -1, chests -2); x is the centre and y the
 * feet, on the middle of tile (tileX, tileY). It walks tile by tile at speed pixels a frame in
 * direction (0 down, 1 up, 2 left, 3 right), follows a Pathfinder path, and does scripted pixel
 * moves (moveX/moveY). Sheet animations: 0-3 stand, 4-7 walk (+direction).
 */
public class Sprite extends Entity {
    private static final int[] DX = {0, 0, -1, 1};
    private static final int[] DY = {1, -1, 0, 0};
    public Sprite next;
    public CachedAnimation animation;
    public int direction;
    public int speed = 4;
    public int faction = 2;
    public boolean moving;
    public Sprite target;
    protected Pathfinder pathfinder;
    public int[] path;
    public int pathIndex;
    public int tileX;
    public int tileY;
    public boolean collidable = true;
    public int stateValue;
    public String label = "";
    public Vector events;
    public Vector pending;
    public int counter;
    public int stepCount;
    private int stepDirection;
    public int moveX;
    public int moveY;
    public int frame = -1;
    public boolean customSheet;
    public int sheetIndex;
    public boolean interactable;
    private int loadedSheet = -1;

    public Sprite(int id, Sprite target, Pathfinder pathfinder) {
        width = id;
        this.target = target;
        this.pathfinder = pathfinder;
        // enemies (-1) load their sheet once their template is set
        if (id != -1) {
            setup(id);
        }
    }

    /** Loads the body sheet and name of Npc.bin record id (or the script-chosen record). */
    public void setup(int id) {
        int index = customSheet ? sheetIndex : id;
        if (index >= 0 && index < GameData.npcs.length) {
            label = GameData.npcs[index].name;
            animation = new CachedAnimation("/" + GameData.npcs[index].spriteName);
            loadedSheet = index;
            refresh();
        }
    }

    public void setPosition(int pX, int pY) {
        super.setPosition(pX, pY);
        tileX = pX / TileMap.tileSize;
        tileY = pY / TileMap.tileSize;
    }

    public void update(TileMap map) {
        interactable = false;
        if (counter > 0) {
            --counter;
        }

        if (customSheet && sheetIndex != loadedSheet) {
            dispose();
            setup(width);
        }

        if (stepCount == 0) {
            if (moveX != 0 || moveY != 0) {
                moveScripted(map);
            } else if (path != null) {
                followPath(map);
            }
        }

        if (stepCount > 0) {
            int d = speed < stepCount ? speed : stepCount;
            x += DX[stepDirection] * d;
            y += DY[stepDirection] * d;
            stepCount -= d;
            moved(map);
            if (stepCount == 0) {
                interactable = true;
            }
        }

        tileX = x / TileMap.tileSize;
        tileY = y / TileMap.tileSize;
        moving = stepCount > 0 || moveX != 0 || moveY != 0;
        animation.advance(animIndex(), -1);
        collide(map);
    }

    private void moveScripted(TileMap map) {
        if (moveX != 0) {
            int d = Math.min(speed, Math.abs(moveX));
            direction = moveX > 0 ? 3 : 2;
            x += moveX > 0 ? d : -d;
            moveX += moveX > 0 ? -d : d;
        } else {
            int d = Math.min(speed, Math.abs(moveY));
            direction = moveY > 0 ? 0 : 1;
            y += moveY > 0 ? d : -d;
            moveY += moveY > 0 ? -d : d;
        }
        moved(map);
    }

    private void followPath(TileMap map) {
        if (++pathIndex >= path.length) {
            path = null;
            return;
        }

        int nx = path[pathIndex] & 0xFFFF;
        int ny = path[pathIndex] >> 16;
        // stop next to the sprite followed or chased
        if (target != null && nx == target.x / TileMap.tileSize && ny == target.y / TileMap.tileSize) {
            path = null;
            return;
        }

        int d = nx < tileX ? 2 : nx > tileX ? 3 : ny < tileY ? 1 : 0;
        if (!startStep(map, d)) {
            path = null;
        }
    }

    private void moved(TileMap map) {
        if (GameData.cameraTargetId == width) {
            map.needsCenter = true;
        }
        map.markDirty();
    }

    /** Turns to d and starts a one-tile step if the next tile is free. */
    protected final boolean startStep(TileMap map, int d) {
        direction = d;
        if (map.isFree(this, tileX + DX[d], tileY + DY[d])) {
            stepCount = TileMap.tileSize;
            stepDirection = d;
            return true;
        }
        refresh();
        return false;
    }

    private int animIndex() {
        if (frame >= 0) {
            return frame;
        }
        return (moving ? 4 : 0) + direction;
    }

    /** Step end: the active player takes a warp it stands on. */
    public void collide(TileMap map) {
        if (interactable && map.game.getActivePlayer() == this) {
            map.useWarpAt(tileX, tileY);
        }
    }

    // The four one-tile moves (up, down, left, right); the flag is always true from input.
    public void stepUp(TileMap map, boolean b) {
        startStep(map, 1);
    }

    public void stepDown(TileMap map, boolean b) {
        startStep(map, 0);
    }

    public void stepLeft(TileMap map, boolean b) {
        startStep(map, 2);
    }

    public void stepRight(TileMap map, boolean b) {
        startStep(map, 3);
    }

    public boolean canAct() {
        return stepCount == 0 && moveX == 0 && moveY == 0 && !isBusy();
    }

    public final boolean isBusy() {
        return path != null || (events != null && events.size() > 0);
    }

    /** Close enough for this sprite to show the other's name. */
    public final boolean isInRange(Sprite other) {
        return distanceTo(other) < TileMap.tileSize << 1;
    }

    /** The other sprite stands on the tile this one faces. */
    public final boolean isAdjacentTo(Sprite other) {
        return other.x / TileMap.tileSize == tileX + DX[direction]
                && other.y / TileMap.tileSize == tileY + DY[direction];
    }

    /** Stands on, or faces, tile (tx, ty). */
    public final boolean isAt(int tx, int ty) {
        return (tileX == tx && tileY == ty) || (tileX + DX[direction] == tx && tileY + DY[direction] == ty);
    }

    public final int distanceTo(Sprite other) {
        int dx = other.x - x;
        int dy = other.y - y;
        return (int) Util.isqrt(dx * dx + dy * dy);
    }

    /** Moves n pixels on in the facing direction (a scripted move). */
    public final void step(int n) {
        moveX += DX[direction] * n;
        moveY += DY[direction] * n;
    }

    public final void setDirection(int direction) {
        this.direction = direction;
        refresh();
    }

    /** The opposite of the own direction: the way to face someone this sprite looks at. */
    public final int getDirection() {
        return direction ^ 1;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setState(int value) {
        stateValue = value;
        refresh();
    }

    /** Re-applies the stand/walk animation and takes the size from its first frame. */
    public void refresh() {
        if (animation == null) {
            return;
        }
        animation.advance(animIndex(), -1);
        Rect bounds = animation.getBounds(0);
        depth = bounds.width;
        height = bounds.height;
    }

    public void draw(Graphics g, int camX, int camY) {
        render(g, camX, camY);
        renderOverlay(g, camX, camY);
    }

    public void render(Graphics g, int camX, int camY) {
        if (solid) {
            animation.draw(g, x - camX, y - camY);
        }
    }

    public void renderOverlay(Graphics g, int camX, int camY) {
    }

    public void dispose() {
        if (animation != null) {
            animation.release();
            animation = null;
        }
    }

    public void update() {
        dispose();
    }

    public void onInteract() {
        if (animation == null) {
            setup(width);
        }
    }

    public void onPress(TileMap map) {
    }

    public void onRelease(TileMap map) {
    }
}
