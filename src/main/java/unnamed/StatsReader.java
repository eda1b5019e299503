package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StatsReader {
   public int valueOne;
   public int valueThree;
   public int valueTwo;

   public final void readFrom(DataInputStream stream) throws IOException {
	   this.valueOne = stream.readInt();
	   this.valueTwo = stream.readInt();
	   this.valueThree = stream.readInt();
	  }
}
