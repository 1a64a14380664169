package unnamed;

/**
 * One offer row of the bank loan table: rows are grouped by type, and number is the offer id
 * that the loan request sends.
 */
public final class TypedEntry {
   public int type;
   public int number;
   public short dueDays;
   public int dueAmount;
   public int collateral;

   /**
    * owner is not stored; the entry keeps only the five values.
    */
   public TypedEntry(GroupTable owner, int type, int number, short dueDays, int dueAmount, int collateral) {
      this.type = type;
      this.number = number;
      this.dueDays = dueDays;
      this.dueAmount = dueAmount;
      this.collateral = collateral;
   }
}
