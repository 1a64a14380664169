/*
 * Runs a four-phase load as a Task that is polled through update(), and it advances at most one
 * phase per call. Phase 0 marks the registry's ids as used and gives each teammate sprite its
 * spawn index. Phase 1 asks the NPC handler for each missing item template, one at a time, and
 * adds every reply to the world. Phase 2 waits until every non-null world item reports complete.
 * Phase 3 attaches each item to its teammate, sets done and adds 10 to the progress listener.
 */
package unnamed;

public final class MultiStepLoader implements Task {
   private boolean done;
   /**
    * True while a template request is outstanding in phase 1. Phase 0 resets it, so phase 1 always
    * starts by scanning.
    */
   private boolean waiting = false;
   /**
    * Steps from 0 to 3, then stays at 4 after phase 3; no branch matches 4, so later updates do
    * nothing.
    */
   private byte phase = 0;
   private ProgressBar listener;

   public MultiStepLoader(ProgressBar listener) {
      this.listener = listener;
      this.done = false;
   }

   public final void update() {
      ObjectRegistry registry;
      byte count = (registry = DataContext.getInstance().getRegistry()).getCount();
      GameWorld world = GameWorld.getInstance();
      int i;
      if(this.phase == 0) {
         world.markItemsUsed(registry.getIds());

         // Teammate sprites sit at i + 1 while the spawn index is i; for example, registry entry 0
         // maps to sprite 1 with spawn index 0.
         for(i = 0; i < count; ++i) {
            GameScene sprite;
            Teammate teammate;
            if((sprite = world.getSprite(i + 1)) == null) {
               (teammate = (Teammate)GameWorld.getInstance().getSprite(i + 1)).setSpawnIndex(i);
            } else {
               (teammate = (Teammate)sprite).setSpawnIndex(i);
            }
         }

         this.waiting = false;
         ++this.phase;
      } else if(this.phase == 1) {
         if(!this.waiting) {
            // request the first item that is not loaded yet and wait for the reply
            for(i = 0; i < count; ++i) {
               ItemTemplate item;
               if((item = world.findItemById(registry.getIds()[i])) == null) {
                  MessageRouter.getNpcHandler().ready = false;
                  MessageRouter.getNpcHandler().sendPosition(registry.getIds()[i]);
                  this.waiting = true;
                  return;
               }
            }

            ++this.phase;
            return;
         }

         // The ready flag is cleared before each request, so only a reply arriving after it is
         // consumed. Clearing waiting makes the next update rescan, and items already added are
         // skipped.
         if(MessageRouter.getNpcHandler().ready) {
            MessageRouter.getNpcHandler().ready = false;
            world.addItem(MessageRouter.getNpcHandler().template);
            this.waiting = false;
            return;
         }
      } else if(this.phase == 2) {
         i = world.getItemCount();

         for(int index = 0; index < i; ++index) {
            ItemTemplate item;
            boolean complete;
            // Null slots are ignored. Any incomplete item returns early, so phase 2 repeats on the
            // next update.
            if((item = world.getItem(index)) != null && !(complete = item.isComplete())) {
               return;
            }
         }

         ++this.phase;
      } else if(this.phase == 3) {
         for(i = 0; i < count; ++i) {
            ((Teammate)world.getSprite(i + 1)).setItem(world.findItemById(registry.getIds()[i]), i);
         }

         ++this.phase;
         this.done = true;
         this.listener.addTarget(10);
      }

   }

   public final byte getCategory() {
      return 1;
   }

   public final boolean isDone() {
      return this.done;
   }

   public final byte getOrder() {
      return 0;
   }
}
