/*
 * Decodes from a NetMessage a table of named entries, each with an int value, a short flag set and
 * a two-short pair, plus a separate list of kind/key/text triples. It then answers queries that
 * select the entries whose flags carry the bit for a given category. The constructor fills the
 * parallel arrays only when the level is 0. At any other level count stays 0, so every filter
 * returns an empty array. Each filter scans twice: first it counts matches to size the result
 * exactly, then it copies them in table order.
 */
package unnamed;

public final class AttributeTable extends GuildLevelData {
   private byte count;
   private int[] values;
   private String[] names;
   private short[] flags;
   private short[][] ranges;
   public byte extraCount;
   private byte[] kinds;
   public String[] keys;
   public String[] texts;

   public AttributeTable(byte level, NetMessage message) {
      // Any read failure is printed and swallowed, leaving whatever arrays were already built; a
      // negative count byte fails here the same way.
      try {
         this.level = level;
         if (level == 0) {
            this.count = message.readByte();
            this.values = new int[this.count];
            this.names = new String[this.count];
            this.flags = new short[this.count];
            this.ranges = new short[this.count][2];

            int i;
            for(i = 0; i < this.count; ++i) {
               this.values[i] = message.readInt();
               this.names[i] = message.readString();
               this.flags[i] = message.readShort();
               // Each pair starts as {i, 0}, holding the entry's own position in the table.
               this.ranges[i][0] = (short)i;
               this.ranges[i][1] = 0;
            }

            this.extraCount = message.readByte();
            this.kinds = new byte[this.extraCount];
            this.keys = new String[this.extraCount];
            this.texts = new String[this.extraCount];

            for(i = 0; i < this.extraCount; ++i) {
               this.kinds[i] = message.readByte();
               this.keys[i] = message.readString();
               this.texts[i] = message.readString();
            }
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final String[] filterNames(byte category) {
      int matchCount = 0;

      for(int i = 0; i < this.count; ++i) {
         if (testFlag(this.flags[i], category)) {
            ++matchCount;
         }
      }

      String[] result = new String[matchCount];
      int slot = 0;

      for(int i = 0; i < this.count; ++i) {
         if (testFlag(this.flags[i], category)) {
            result[slot++] = this.names[i];
         }
      }

      return result;
   }

   public final short[][] filterRanges(byte category) {
      int matchCount = 0;

      for(int i = 0; i < this.count; ++i) {
         if (testFlag(this.flags[i], category)) {
            ++matchCount;
         }
      }

      short[][] result = new short[matchCount][];
      int slot = 0;

      for(int i = 0; i < this.count; ++i) {
         if (testFlag(this.flags[i], category)) {
            // The stored row arrays are returned themselves, so a caller writing into one changes
            // the table.
            result[slot++] = this.ranges[i];
         }
      }

      return result;
   }

   // Categories 1..5 map to bits 4..0 of the flags.
   private static boolean testFlag(short flags, byte category) {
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

      // Example: flags 20 (bits 4 and 2) match categories 1 and 3 only; category 0, 6 or any other
      // value takes the default and never matches.
      return (flags & 1 << bit) != 0;
   }
}
