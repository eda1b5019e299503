/*
 * Items lying at one map position and collected together. announcePickup adds one to each non-null
 * item's count and queues a single notice naming them all, separated by '|'. The constructor loads
 * the shared icon sheet into ShopScreen.iconImage only if it is not loaded yet.
 */
package unnamed;

public final class ItemPickup {
   public int posX;
   public int posY;
   private BaseItem[] items;
   public CachedAnimation textSprite;

   public ItemPickup(int posX, int posY, BaseItem[] items) {
      this.posX = posX;
      this.posY = posY;
      this.items = items;
      if (ShopScreen.iconImage == null) {
         ShopScreen.iconImage = Util.loadImage("/icons.png");
      }

      this.textSprite = new CachedAnimation("/A06");
   }

   public final void announcePickup() {
      StringBuffer buffer = new StringBuffer();

      for (int index = 0; index < this.items.length; ++index) {
         if (this.items[index] != null) {
            this.items[index].addCount(1);
            buffer.append("Nhặt được");
            buffer.append(this.items[index].name);
            buffer.append("|");
         }
      }

      // Drops the trailing '|'; if no item is non-null, the buffer is empty and deleteCharAt(-1)
      // throws.
      buffer.deleteCharAt(buffer.length() - 1);
      GameData.messageQueue.addElement(new PickupNotice(buffer.toString()));
   }

   public final void dispose() {
      this.textSprite.release();
      this.textSprite = null;
      this.items = null;
   }

}
