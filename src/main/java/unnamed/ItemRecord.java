/*
 * A plain record of an item's type, value, amount, level and quality, built through the static
 * create factory, which copies each field from its matching argument.
 */
package unnamed;

public final class ItemRecord {
   public short typeId;
   public int value;
   public int amount;
   public byte level;
   public byte quality;

   public static ItemRecord create(short typeId, int value, int amount, byte level, byte quality, byte unused) {
      ItemRecord record;
      (record = new ItemRecord()).typeId = typeId;
      record.value = value;
      record.amount = amount;
      record.level = level;
      record.quality = quality;
      return record;
   }
}
