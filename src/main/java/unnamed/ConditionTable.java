/*
 * Decodes a table of named conditions, each carrying an int value, a byte value, a second int, an
 * int category mask and a byte flag. Four filters each return one of those columns for the entries
 * whose mask has the bit for a category. Data is read only at level 0; otherwise count stays 0 and
 * every filter yields an empty array. Each filter counts matches in a first pass and copies them
 * in table order in a second. As a result, different filters called with the same category return
 * arrays that line up index by index.
 */
package unnamed;

public final class ConditionTable extends GuildLevelData {
   private byte count;
   private int[] intValues;
   private String[] names;
   private byte[] byteValues;
   private int[] extraInts;
   private int[] masks;
   private byte[] byteFlags;

   public ConditionTable(byte level, NetMessage message) {
      // A failed read is printed and swallowed, so the arrays may be left partly filled while
      // count is already set.
      try {
         this.level = level;
         if (level == 0) {
            this.count = message.readByte();
            this.intValues = new int[this.count];
            this.names = new String[this.count];
            this.byteValues = new byte[this.count];
            this.extraInts = new int[this.count];
            this.masks = new int[this.count];
            this.byteFlags = new byte[this.count];

            // Six fields per entry are read in this exact order; changing it misaligns every later
            // entry.
            for(int i = 0; i < this.count; ++i) {
               this.intValues[i] = message.readInt();
               this.names[i] = message.readString();
               this.byteValues[i] = message.readByte();
               this.extraInts[i] = message.readInt();
               this.masks[i] = message.readInt();
               this.byteFlags[i] = message.readByte();
            }
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final String[] filterNames(byte category) {
      int matchCount = 0;

      for(int i = 0; i < this.count; ++i) {
         if (testFlag(this.masks[i], category)) {
            ++matchCount;
         }
      }

      String[] result = new String[matchCount];
      int slot = 0;

      for(int i = 0; i < this.count; ++i) {
         if (testFlag(this.masks[i], category)) {
            result[slot++] = this.names[i];
         }
      }

      return result;
   }

   public final int[] filterIntValues(byte category) {
      int matchCount = 0;

      for(int i = 0; i < this.count; ++i) {
         if (testFlag(this.masks[i], category)) {
            ++matchCount;
         }
      }

      int[] result = new int[matchCount];
      int slot = 0;

      for(int i = 0; i < this.count; ++i) {
         if (testFlag(this.masks[i], category)) {
            result[slot++] = this.intValues[i];
         }
      }

      return result;
   }

   public final byte[] filterByteValues(byte category) {
      int matchCount = 0;

      for(int i = 0; i < this.count; ++i) {
         if (testFlag(this.masks[i], category)) {
            ++matchCount;
         }
      }

      byte[] result = new byte[matchCount];
      int slot = 0;

      for(int i = 0; i < this.count; ++i) {
         if (testFlag(this.masks[i], category)) {
            result[slot++] = this.byteValues[i];
         }
      }

      return result;
   }

   public final int[] filterExtraInts(byte category) {
      int matchCount = 0;

      for(int i = 0; i < this.count; ++i) {
         if (testFlag(this.masks[i], category)) {
            ++matchCount;
         }
      }

      int[] result = new int[matchCount];
      int slot = 0;

      for(int i = 0; i < this.count; ++i) {
         if (testFlag(this.masks[i], category)) {
            result[slot++] = this.extraInts[i];
         }
      }

      return result;
   }

   // Categories 1..5 map to bits 4..0 of the mask.
   private static boolean testFlag(int mask, byte category) {
      int bit;
      switch(category) {
      case 1:
         bit = 4;
         break;
      case 2:
         bit = 3;
         break;
      case 3:
         bit = 2;
         break;
      case 4:
         bit = 1;
         break;
      case 5:
         bit = 0;
         break;
      default:
         return false;
      }

      // Example: mask 9 (bits 3 and 0) selects categories 2 and 5; category values outside 1..5
      // never match.
      return (mask & 1 << bit) != 0;
   }
}
