/*
 * Decodes one thread row and derives from it a reply label, action button captions chosen by the
 * mask byte, and a title prefixed with icon tags.
 */
package unnamed;

public final class ThreadItem {
   public int id;
   public String title;
   private String author;
   private String time;
   public short score;
   private byte mask;
   public String[] buttons;
   public String replyTemplate;
   public boolean canReply;

   public ThreadItem(ThreadGroup group, NetMessage message) {
      this.id = message.readInt();
      this.title = message.readString();
      this.author = message.readString();
      this.time = message.readString();
      this.score = message.readShort();
      this.mask = message.readByte();
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(this.time).append("(");
      buffer.append(this.author).append(")");
      // As in PostView, only the text between "|" and the next ">" is used when both are present.
      int start = this.title.indexOf("|");
      int end = this.title.indexOf(">", start + 1);
      if (start != -1 && end != -1) {
         buffer.append("的").append("《").append(this.title.substring(start + 1, end)).append("》");
      } else {
         buffer.append("的").append("《").append(this.title).append("》");
      }

      buffer.append("的回复");
      this.replyTemplate = buffer.toString();
      byte buttonCount = 0;

      // One button per set bit among the low four bits of the mask.
      for(byte bit = 0; bit < 4; ++bit) {
         if ((this.mask >> bit & 1) != 0) {
            ++buttonCount;
         }
      }

      this.buttons = new String[buttonCount];
      buttonCount = 0;
      // Captions are filled in the order of bits 4, 2 and 1, then bit 8 as an empty caption. For
      // example, mask 6 gives two buttons, bit 4 first then bit 2, and sets canReply.
      if ((this.mask & 4) != 0) {
         this.buttons[0] = "查看";
         buttonCount = 1;
      }

      if ((this.mask & 2) != 0) {
         this.buttons[buttonCount++] = "回复";
         this.canReply = true;
      }

      if ((this.mask & 1) != 0) {
         this.buttons[buttonCount++] = "变色";
      }

      if ((this.mask & 8) != 0) {
         this.buttons[buttonCount] = "";
      }

      buffer = new StringBuffer();
      // Bits 16, 32 and 64 prefix the matching icon tags; they add no buttons, since only the low
      // four bits are counted.
      if ((this.mask & 16) != 0) {
         buffer.append(MarkupText.elevenIconTag());
      }

      if ((this.mask & 32) != 0) {
         buffer.append(MarkupText.twelveIconTag());
      }

      if ((this.mask & 64) != 0) {
         buffer.append(MarkupText.thirteenIconTag());
      }

      buffer.append(this.title);
      this.title = buffer.toString();
   }
}
