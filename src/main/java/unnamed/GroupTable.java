/*
 * Reads a count-prefixed list of typed entries from a NetMessage and lets callers pick the entries
 * of one type or list the distinct types present.
 */
package unnamed;

public final class GroupTable {
   private int count;
   private TypedEntry[] entries;

   public GroupTable(NetMessage message) {
      this.count = message.readInt();
      this.entries = new TypedEntry[this.count];

      for(int i = 0; i < this.count; ++i) {
         // The five reads run left to right, so they fill the TypedEntry constructor parameters in
         // wire order.
         this.entries[i] = new TypedEntry(this, message.readInt(), message.readInt(), message.readShort(), message.readInt(), message.readInt());
      }

   }

   /**
    * Counts matches first to size the result, then copies the shared entry objects in list order;
    * an absent type gives an empty array.
    */
   public final TypedEntry[] entriesOfType(int type) {
      int matchCount = 0;
      int slot = 0;

      for(int i = 0; i < this.count; ++i) {
         if (this.entries[i].type == type) {
            ++matchCount;
         }
      }

      TypedEntry[] result = new TypedEntry[matchCount];

      for(int i = 0; i < this.count; ++i) {
         if (this.entries[i].type == type) {
            result[slot] = this.entries[i];
            ++slot;
         }
      }

      return result;
   }

   // Collects each type once, in order of first appearance; zero counts as already seen.
   public final int[] distinctTypes() {
      int[] types = new int[this.count];
      int index = 0;

      int entry;
      // Each pass fills one slot with the first entry type not yet in types, or leaves it 0 once
      // none remain, so the nonzero values form a prefix. Example: types 5, 3, 5 give 5, 3, 0.
      for(index = 0; index < this.count; ++index) {
         for(entry = 0; entry < this.count; ++entry) {
            int type = this.entries[entry].type;
            int[] seen = types;
            int wanted = type;

            int k;
            for(k = 0; k < seen.length; ++k) {
               if (seen[k] == wanted) {
                  break;
               }
            }

            if (k >= seen.length) {
               types[index] = this.entries[entry].type;
               break;
            }
         }
      }

      index = 0;

      // Counting the nonzero slots gives the length of that prefix, which is copied out below.
      for(entry = 0; entry < types.length; ++entry) {
         if (types[entry] != 0) {
            ++index;
         }
      }

      int[] result = new int[index];

      for(int i = 0; i < index; ++i) {
         result[i] = types[i];
      }

      return result;
   }
}
