package unnamed;

public final class Pathfinder {
    private PlayScene map;
    private static final int[] DELTA_X;
    protected static int goalX;
    private static final int[] DELTA_Y;
    protected static int goalY;
    private static PathNode openList;
    private static PathNode closedList;
    
    public Pathfinder(final PlayScene map) {
        this.map = map;
    }
    
    public final int[] findPath(final Sprite sprite, final int n, final int n2) {
        final int n3 = sprite.x / TileMap.tileSize;
        final int n4 = sprite.y / TileMap.tileSize;
        final int n5 = n / TileMap.tileSize;
        final int n6 = n2 / TileMap.tileSize;
        Sprite sprite2 = sprite;
        final int n7 = n6;
        final int n8 = n5;
        final int n9 = n4;
        final int n10 = n3;
        final Pathfinder pathfinder = this;
        Pathfinder.goalX = n8;
        Pathfinder.goalY = n7;
        Pathfinder.openList.sibling = null;
        Pathfinder.closedList.sibling = null;
        append(Pathfinder.openList, new PathNode(n10, n9, null));
        PathNode node = null;
        while (Pathfinder.openList.sibling != null) {
            PathNode node2 = Pathfinder.openList.sibling;
            for (PathNode sibling = node2.sibling; sibling != null; sibling = sibling.sibling) {
                if (sibling.cost < node2.cost) {
                    node2 = sibling;
                }
            }
            node = node2;
            if (node2.x == Pathfinder.goalX && node2.y == Pathfinder.goalY) {
                break;
            }
            final PathNode node3 = node;
            append(Pathfinder.closedList, node3);
            PathNode node4;
            PathNode sibling2 = node4 = Pathfinder.openList;
            for (PathNode sibling3 = sibling2.sibling; sibling3 != null; sibling3 = sibling3.sibling) {
                if (sibling3 == node3) {
                    sibling2.sibling = sibling3.sibling;
                    sibling3.sibling = null;
                    break;
                }
                sibling2 = sibling3;
            }
            for (int i = 0; i < 4; ++i) {
                final int n11 = node.x + Pathfinder.DELTA_X[i];
                final int n12 = node.y + Pathfinder.DELTA_Y[i];
                if (n11 >= 0 && n11 < pathfinder.map.level.mapWidth && n12 >= 0 && n12 < pathfinder.map.level.mapHeight && !contains(n11, n12, Pathfinder.openList) && !contains(n11, n12, Pathfinder.closedList) && pathfinder.map.level.isFree(sprite2, n11, n12)) {
                    append(Pathfinder.openList, new PathNode(n11, n12, node));
                }
            }
        }
        if (Pathfinder.openList.sibling == null && (node.x != n10 || node.y != n9)) {
            sprite2.path = null;
        }
        else {
            final int[] array;
            final int[] array2 = array = new int[512];
            int n14 = 0;
            PathNode node5 = node;
            // Each step is packed as (tileY << 16) + tileX, collected from goal back to start
            while (node5 != null) {
                array[n14++] = (node5.y << 16) + node5.x;
                node5 = node5.parent;
            }
            sprite2.path = new int[n14];
            for (int j = 0; j < n14; ++j) {
                sprite2.path[n14 - j - 1] = array2[j];
            }
            sprite2.pathIndex = 0;
        }
        Pathfinder.openList.sibling = null;
        Pathfinder.closedList.sibling = null;
        return sprite2.path;
    }
    
    private static void append(PathNode sibling, final PathNode sibling2) {
        while (sibling.sibling != null) {
            sibling = sibling.sibling;
        }
        sibling.sibling = sibling2;
    }
    
    private static boolean contains(final int n, final int n2, final PathNode pathNode) {
        boolean b = false;
        final PathNode sibling;
        PathNode sibling2 = sibling = pathNode.sibling;
        while (sibling2 != null) {
            if (sibling2.x == n && sibling2.y == n2) {
                b = true;
                break;
            }
            sibling2 = sibling2.sibling;
        }
        return b;
    }
    
    static {
        DELTA_X = new int[] { 0, -1, 0, 1 };
        DELTA_Y = new int[] { -1, 0, 1, 0 };
        Pathfinder.openList = new PathNode();
        Pathfinder.closedList = new PathNode();
    }
}
