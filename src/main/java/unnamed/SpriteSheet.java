/*
 * Reads a count of FeatureEntry records, each built from three ints, two strings and a byte in
 * wire order, followed by an x and a y offset.
 */
package unnamed;

public final class SpriteSheet {
   public int groupCount;
   public FeatureEntry[] groups;
   public int offsetX;
   public int offsetY;

   public SpriteSheet(NetMessage message) {
      this.groupCount = message.readInt();
      this.groups = new FeatureEntry[this.groupCount];

      for(int i = 0; i < this.groupCount; ++i) {
         this.groups[i] = new FeatureEntry(this, message.readInt(), message.readInt(), message.readInt(), message.readString(), message.readString(), message.readByte());
      }

      this.offsetX = message.readInt();
      this.offsetY = message.readInt();
   }

   // Drops the last three characters of the name.
   public static String stripExtension(String name) {
      // A name shorter than three characters makes substring throw.
      return name.substring(0, name.length() - 3);
   }
}
