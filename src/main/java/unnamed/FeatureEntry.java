package unnamed;

/**
 * One bank deposit row of the deposit list; status 1 means the deposit has reached its due date.
 */
public final class FeatureEntry {
   public int id;
   public int amount;
   public int rate;
   /**
    * Both dates stay as the strings the server sent; nothing here parses them.
    */
   public String depositDate;
   public String dueDate;
   public byte status;

   public FeatureEntry(SpriteSheet owner, int id, int amount, int rate, String depositDate, String dueDate, byte status) {
      this.id = id;
      this.amount = amount;
      this.rate = rate;
      this.depositDate = depositDate;
      this.dueDate = dueDate;
      this.status = status;
   }
}
