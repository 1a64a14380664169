/*
 * Reads a total and, only when it is positive, a byte row count and that many ThreadItems;
 * otherwise items stays null.
 */
package unnamed;

public final class ThreadGroup {
   public int total;
   public byte rowCount;
   public ThreadItem[] items;

   public ThreadGroup(NetMessage message) {
      this.total = message.readInt();
      if (this.total > 0) {
         this.rowCount = message.readByte();
         this.items = new ThreadItem[this.rowCount];

         for(int i = 0; i < this.rowCount; ++i) {
            this.items[i] = new ThreadItem(this, message);
         }

      }
   }
}
