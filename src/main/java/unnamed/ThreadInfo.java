/*
 * Reads a PostView and then its ReplyBlock from the same message, matching their order in the
 * stream.
 */
package unnamed;

public final class ThreadInfo {
   public PostView threadEntry;
   public ReplyBlock replyBlock;

   public ThreadInfo(NetMessage message) {
      this.threadEntry = new PostView(this, message);
      this.replyBlock = new ReplyBlock(this, message);
   }
}
