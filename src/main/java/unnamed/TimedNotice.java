/*
 * Task that waits for game state 1, then adds one ChatItem built from the stored texts to
 * ChatHistory. The sent flag guards against adding it twice, and isDone reports that flag. The
 * item uses kind 1, slot -1 and the colour 16777215, which is white.
 */
package unnamed;

public final class TimedNotice implements Task {
   private boolean sent;
   private byte kind = 1;
   private int slot = -1;
   private String title;
   private String body;
   private String footer;
   private int amount;
   private int colour;

   public TimedNotice(byte kind, int index, String title, String body,
                      String footer, int resourceId, int amount, boolean allianceOnly) {
      this.title = title;
      this.body = body;
      this.footer = footer;
      // amount holds the resourceId argument, and that value is what the ChatItem receives.
      this.amount = resourceId;
      this.colour = 16777215;
      this.sent = false;
   }

   public final void update() {
      if(GameStateManager.getInstance().getState() == 1 && !this.sent) {
         this.sent = true;
         ChatItem item = new ChatItem(this.kind, this.slot, this.title, this.body, this.footer, this.amount, this.colour);
         ChatHistory.getInstance().addItem(item);
      }

   }

   public final boolean isDone() {
      return this.sent;
   }

   public final byte getCategory() {
      return 1;
   }

   public final byte getOrder() {
      return 0;
   }
}
