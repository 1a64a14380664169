package unnamed;

/**
 * A background job that ChatQueue steps once per tick until it reports done.
 */
public interface Task {
   void update();

   /**
    * Once this is true the queue stops stepping the job.
    */
   boolean isDone();

   /** The queue can drop all jobs of one category at once (ChatQueue.removeCategory). */
   byte getCategory();

   /** Queue position: a lower order runs before a higher one; equal orders keep arrival order. */
   byte getOrder();
}
