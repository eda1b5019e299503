package unnamed;

// A map exit: stepping onto tile (x, y) of this map loads targetMap with the player at tile (targetX, targetY)
public final class Warp {
    public String targetMap;
    public int x;
    public int y;
    public int targetX;
    public int targetY;

    public Warp(String targetMap, int x, int y, int targetX, int targetY) {
        this.targetMap = targetMap;
        this.x = x;
        this.y = y;
        this.targetX = targetX;
        this.targetY = targetY;
    }
}
