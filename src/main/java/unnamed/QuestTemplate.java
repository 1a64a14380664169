/*
 * Decodes a title, sort order, description and two shorts. The leading int and the byte before
 * iconIndex are read only to stay aligned and are not kept.
 */
package unnamed;

public final class QuestTemplate {
   public String title;
   public short sortOrder;
   public String description;
   public short iconIndex;
   public short priceIndex;

   public QuestTemplate(NetMessage message) {
      message.readInt();
      this.title = message.readString();
      this.sortOrder = message.readShort();
      this.description = message.readString();
      message.readByte();
      this.iconIndex = message.readShort();
      this.priceIndex = message.readShort();
   }
}
