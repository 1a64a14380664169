/*
 * Reads a post id, a byte count and that many reply strings, which follow a PostView in the same
 * message.
 */
package unnamed;

public final class ReplyBlock {
   public int postId;
   public byte count;
   public String[] replyTexts;

   public ReplyBlock(ThreadInfo info, NetMessage message) {
      this.postId = message.readInt();
      this.count = message.readByte();
      this.replyTexts = new String[this.count];

      for(int i = 0; i < this.count; ++i) {
         this.replyTexts[i] = message.readString();
      }

   }
}
