/*
 * Reads an int count and then that many pairs of ints, the first int of each going into first and
 * the next into second.
 */
package unnamed;

public final class IntPairList {
   private int count;
   public IntPair[] pairs;

   public IntPairList(NetMessage message) {
      this.count = message.readInt();
      this.pairs = new IntPair[this.count];

      for(int i = 0; i < this.count; ++i) {
         this.pairs[i] = new IntPair(this, message.readInt(), message.readInt());
      }

   }
}
