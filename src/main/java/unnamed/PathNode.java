/*
 * Search node whose cost is its depth from the root plus the Manhattan distance to Pathfinder's
 * static goal, read at construction, so the goal must be set first. A child of the root at (2,3)
 * heading toward (5,7) costs 1 + 7 = 8.
 */
package unnamed;

public final class PathNode {
   public int x;
   public int y;
   private int depth;
   private int heuristic;
   public int cost;
   public PathNode parent;
   public PathNode nextNode;

   public PathNode(int x, int y, PathNode parent) {
      this.x = x;
      this.y = y;
      this.parent = parent;
      // Manhattan distance to the goal
      this.heuristic = Math.abs(Pathfinder.goalY - y) + Math.abs(Pathfinder.goalX - x);
      if (parent != null) {
         this.depth = parent.depth + 1;
      } else {
         this.depth = 0;
      }

      this.cost = this.depth + this.heuristic;
   }

   public PathNode() {
   }
}
