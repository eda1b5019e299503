/*
 * Plain record of a named icon at cell x, y, with step and tick counters, a behind-map flag and
 * the TileMap passed to the constructor as its owner.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class CellInfo {
   public String name;
   public Image icon;
   public int x;
   public int y;
   public int xStepTicks;
   public int yStepTicks;
   public int xTicks;
   public int yTicks;
   public boolean behindMap;
   public TileMap owner;

   public CellInfo(TileMap owner) {
      this.owner = owner;
   }
}
