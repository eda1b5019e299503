package unnamed;

import javax.microedition.lcdui.Image;

public final class CellInfo {
   public String name;
   public Image icon;
   public int imageIndex;
   public int posX;
   public int posY;
   public int width;
   public int height;
   public int frame;
   public boolean visible;
   public TileMap owner;

   public CellInfo(TileMap owner) {
      this.owner = owner;
   }
}
