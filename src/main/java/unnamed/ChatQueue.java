package unnamed;

import java.util.Vector;

/**
 * The task scheduler: each update steps every queued Task once, in queue order, and drops the
 * ones that report done.
 */
public final class ChatQueue {
   private static ChatQueue instance;
   private Vector tasks = new Vector();

   public static ChatQueue getInstance() {
      if(instance == null) {
         instance = new ChatQueue();
      }

      return instance;
   }

   /** Inserts the task behind every queued task of the same or a lower order. */
   public final synchronized void enqueue(Task task) {
      int i = this.tasks.size();
      // Scans from the back. Lower orders run first, and equal orders keep arrival order; for
      // example, adding order 2 to 1, 2, 2, 5 goes in at index 3.
      while(i > 0 && ((Task)this.tasks.elementAt(i - 1)).getOrder() > task.getOrder()) {
         --i;
      }

      this.tasks.insertElementAt(task, i);
   }

   /**
    * Holds the same lock as enqueue, so an insert from another thread can't shift indices in the
    * middle of a pass.
    */
   public final synchronized void update() {
      int i = 0;
      while(i < this.tasks.size()) {
         Task task = (Task)this.tasks.elementAt(i);
         task.update();
         if(task.isDone()) {
            // i is not advanced after a removal, because the next task has moved into i.
            this.tasks.removeElement(task);
         } else {
            ++i;
         }
      }
   }

   public final synchronized void removeCategory(byte category) {
      // Runs backwards so removals don't skip entries.
      for(int i = this.tasks.size() - 1; i >= 0; --i) {
         if(((Task)this.tasks.elementAt(i)).getCategory() == category) {
            this.tasks.removeElementAt(i);
         }
      }
   }

   public final synchronized void clear() {
      this.tasks.removeAllElements();
   }
}
