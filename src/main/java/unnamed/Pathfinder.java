/*
 * Four-way grid search from a sprite's tile to a target tile. Each step takes the open node with
 * the lowest cost, and the route is stored in sprite.path as packed tiles from start to goal. The
 * open and closed lists and the goal are static and shared by every instance, so searches must not
 * overlap.
 */
package unnamed;

public final class Pathfinder {
    private PlayScene scene;
    private static final int[] DELTA_X;
    protected static int goalX;
    private static final int[] DELTA_Y;
    protected static int goalY;
    private static PathNode openList;
    private static PathNode closedList;
    
    public Pathfinder(final PlayScene map) {
        this.scene = map;
    }
    
    /**
     * Pixel coordinates become tiles by integer division: with tileSize 16, a sprite at (40, 70)
     * starts at tile (2, 4).
     */
    public final int[] findPath(final Sprite sprite, final int targetX, final int targetY) {
        final int startX = sprite.x / TileMap.tileSize;
        final int startY = sprite.y / TileMap.tileSize;
        Pathfinder.goalX = targetX / TileMap.tileSize;
        Pathfinder.goalY = targetY / TileMap.tileSize;
        Pathfinder.openList.nextNode = null;
        Pathfinder.closedList.nextNode = null;
        append(Pathfinder.openList, new PathNode(startX, startY, null));
        PathNode node = null;
        while (Pathfinder.openList.nextNode != null) {
            PathNode best = Pathfinder.openList.nextNode;
            for (PathNode candidate = best.nextNode; candidate != null; candidate = candidate.nextNode) {
                // Strict less-than keeps the earliest added node on ties, so neighbours found
                // first (up, left, down, right) win.
                if (candidate.cost < best.cost) {
                    best = candidate;
                }
            }
            node = best;
            if (best.x == Pathfinder.goalX && best.y == Pathfinder.goalY) {
                break;
            }
            append(Pathfinder.closedList, node);
            PathNode prev = Pathfinder.openList;
            // The node was just appended to the closed list while still linked into the open list.
            // Clearing its nextNode here both removes it from the open list and ends the closed
            // list at it.
            for (PathNode current = prev.nextNode; current != null; current = current.nextNode) {
                if (current == node) {
                    prev.nextNode = current.nextNode;
                    current.nextNode = null;
                    break;
                }
                prev = current;
            }
            for (int i = 0; i < 4; ++i) {
                final int nextX = node.x + Pathfinder.DELTA_X[i];
                final int nextY = node.y + Pathfinder.DELTA_Y[i];
                // A neighbour is added only if it lies inside the map, is not already in either
                // list, and is free for this sprite per the level.
                if (nextX >= 0 && nextX < this.scene.level.mapWidth && nextY >= 0 && nextY < this.scene.level.mapHeight && !contains(nextX, nextY, Pathfinder.openList) && !contains(nextX, nextY, Pathfinder.closedList) && this.scene.level.isFree(sprite, nextX, nextY)) {
                    append(Pathfinder.openList, new PathNode(nextX, nextY, node));
                }
            }
        }
        // When the open list empties without reaching the goal, the path is dropped unless the
        // last expanded node is the start tile, which yields a one-tile path.
        if (Pathfinder.openList.nextNode == null && (node.x != startX || node.y != startY)) {
            sprite.path = null;
        }
        else {
            final int[] steps = new int[512];
            int count = 0;
            PathNode step = node;
            // Each step is packed as (tileY << 16) + tileX, collected from goal back to start
            while (step != null) {
                // Tile (2, 4) packs to (4 << 16) + 2 = 262146, and the buffer holds 512 steps.
                steps[count++] = (step.y << 16) + step.x;
                step = step.parent;
            }
            sprite.path = new int[count];
            for (int j = 0; j < count; ++j) {
                sprite.path[count - j - 1] = steps[j];
            }
            sprite.pathIndex = 0;
        }
        // Resetting the heads drops this search's nodes, so the next call begins empty.
        Pathfinder.openList.nextNode = null;
        Pathfinder.closedList.nextNode = null;
        return sprite.path;
    }
    
    private static void append(PathNode tail, final PathNode node) {
        while (tail.nextNode != null) {
            tail = tail.nextNode;
        }
        tail.nextNode = node;
    }
    
    private static boolean contains(final int x, final int y, final PathNode list) {
        boolean found = false;
        PathNode node = list.nextNode;
        while (node != null) {
            if (node.x == x && node.y == y) {
                found = true;
                break;
            }
            node = node.nextNode;
        }
        return found;
    }
    
    static {
        DELTA_X = new int[] { 0, -1, 0, 1 };
        DELTA_Y = new int[] { -1, 0, 1, 0 };
        Pathfinder.openList = new PathNode();
        Pathfinder.closedList = new PathNode();
    }
}
