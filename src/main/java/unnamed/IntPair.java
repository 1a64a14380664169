/*
 * Holds the two ints of one pair as read by IntPairList.
 */
package unnamed;

public final class IntPair {
   public int first;
   public int second;

   public IntPair(IntPairList list, int first, int second) {
      this.first = first;
      this.second = second;
   }
}
