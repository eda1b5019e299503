/*
 * Reads three ints into rewardItem, itemCategory and quantity, in that stream order, which differs
 * from the field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StatsReader {
   public int rewardItem;
   public int quantity;
   public int itemCategory;

   public final void readFrom(DataInputStream stream) throws IOException {
	   this.rewardItem = stream.readInt();
	   this.itemCategory = stream.readInt();
	   this.quantity = stream.readInt();
	  }
}
