package unnamed;

public final class ThreadGroup {
   public int total;
   public byte itemCount;
   public ThreadItem[] items;

   public ThreadGroup(NetMessage message) {
      this.total = message.readInt();
      if (this.total > 0) {
         this.itemCount = message.readByte();
         this.items = new ThreadItem[this.itemCount];

         for(int i = 0; i < this.itemCount; ++i) {
            this.items[i] = new ThreadItem(this, message);
         }

      }
   }
}
