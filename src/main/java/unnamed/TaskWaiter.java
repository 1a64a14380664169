/*
 * Task that waits until no skill slot among the first six holds an owner that is not ready. Each
 * update assumes completion, clears it for any such slot, and credits the listener with 10 once it
 * is done. Passing done as true credits the listener immediately.
 */
package unnamed;

public final class TaskWaiter implements Task {
   private boolean done;
   private ProgressBar listener;

   public TaskWaiter(boolean done, ProgressBar listener) {
      this.done = done;
      if(done) {
         listener.addTarget(10);
      } else {
         // The listener is stored only when waiting, because update uses it only in that case.
         this.listener = listener;
      }

   }

   public final void update() {
      if(!this.done) {
         this.done = true;
         SkillManager skills = SkillManager.getInstance();

         for(int i = 0; i < 6; ++i) {
            Cooldown slot;
            ActorInfo owner;
            boolean ready;
            if((slot = skills.getSlot(i)) != null && !(ready = (owner = slot.owner).isReady())) {
               this.done = false;
            }
         }

         if(this.done) {
            this.listener.addTarget(10);
         }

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
