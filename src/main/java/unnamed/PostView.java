/*
 * Decodes a post header from a NetMessage and prebuilds two strings: displayText for showing the
 * post and replyText for labelling a reply to it. Flag bits decide whether replying is allowed and
 * which icon tags prefix the display text.
 */
package unnamed;

public final class PostView {
   private String title;
   private String author;
   private short pageNum;
   private int postId;
   private String quotedName;
   private String quotedText;
   private String timeText;
   private byte flags;
   public String displayText;
   public String replyText;
   public boolean isReplyable;

   public PostView(ThreadInfo info, NetMessage message) {
      this.title = message.readString();
      this.author = message.readString();
      this.pageNum = message.readShort();
      this.postId = message.readInt();
      this.quotedName = message.readString();
      this.quotedText = message.readString();
      this.timeText = message.readString();
      this.flags = message.readByte();
      if ((this.flags & 2) != 0) {
         this.isReplyable = true;
      }

      StringBuffer buffer = new StringBuffer();
      if ((this.flags & 16) != 0) {
         buffer.append(MarkupText.elevenIconTag());
      }

      if ((this.flags & 32) != 0) {
         buffer.append(MarkupText.twelveIconTag());
      }

      if ((this.flags & 64) != 0) {
         buffer.append(MarkupText.thirteenIconTag());
      }

      // displayText has three parts split by "/m". The first is the title with (pageNum/postId).
      // The second is quotedName(quotedText), a fixed literal and the time. The third is the
      // author.
      buffer.append(this.title).append("(").append(this.pageNum).append("/").append(this.postId).append(")");
      buffer.append("/m");
      buffer.append(this.quotedName).append("(").append(this.quotedText).append(")").append("发表于").append(this.timeText);
      buffer.append("/m");
      buffer.append(this.author);
      this.displayText = buffer.toString();
      (buffer = new StringBuffer()).append(this.quotedName);
      buffer.append("(").append(this.quotedText).append(")");
      // If the title holds "|" followed later by ">", only the text between them is quoted; for
      // example "a|b>c" yields "b". Otherwise the whole title is used.
      int start = this.title.indexOf("|");
      int end = this.title.indexOf(">", start + 1);
      if (start != -1 && end != -1) {
         buffer.append("的").append("《").append(this.title.substring(start + 1, end)).append("》");
      } else {
         buffer.append("的").append("《").append(this.title).append("》");
      }

      buffer.append("的回复");
      this.replyText = buffer.toString();
   }
}
