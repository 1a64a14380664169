/*
 * Reads one int number and one label string from a NetMessage, in that order.
 */
package unnamed;

public final class PlayerInfo {
   public int number;
   public String label;

   public PlayerInfo(LoanGroup group, NetMessage message) {
      this.number = message.readInt();
      this.label = message.readString();
   }
}
