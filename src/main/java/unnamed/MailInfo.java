/*
 * Decodes a summary in fixed order: group id, two int times, title, author, reply and view counts,
 * and the last reply and author strings.
 */
package unnamed;

public final class MailInfo {
   public short groupId;
   public int createTime;
   public int updateTime;
   public String title;
   public String author;
   public short replies;
   public short views;
   public String lastReply;
   public String lastAuthor;

   public MailInfo(NetMessage message) {
      this.groupId = message.readShort();
      this.createTime = message.readInt();
      this.updateTime = message.readInt();
      this.title = message.readString();
      this.author = message.readString();
      // This byte is read and discarded only to keep the later fields aligned.
      message.readByte();
      this.replies = message.readShort();
      this.views = message.readShort();
      this.lastReply = message.readString();
      this.lastAuthor = message.readString();
   }
}
