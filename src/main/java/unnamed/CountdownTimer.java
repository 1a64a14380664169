/*
 * Tracks a server-supplied countdown against the local clock. The constructor records the
 * remaining seconds and the start time. Each update recomputes the remainder and splits it into
 * whole days, hours and minutes until it runs out.
 */
package unnamed;

public final class CountdownTimer {
   public byte type;
   public int baseDays;
   public int baseHours;
   public int baseMinutes;
   private int remainingSeconds;
   private long startMillis;
   private int totalSeconds;
   public int days;
   public int hours;
   public int minutes;
   public boolean expired;

   public CountdownTimer(NetMessage message) {
      this.type = message.readByte();
      // For any other type nothing more is read and totalSeconds and startMillis stay 0, so the
      // first update marks the timer expired.
      if (this.type == 1) {
         this.baseDays = message.readInt();
         this.baseHours = message.readInt();
         this.baseMinutes = message.readInt();
         this.remainingSeconds = message.readInt();
         this.totalSeconds = this.remainingSeconds;
         this.startMillis = System.currentTimeMillis();
      }

   }

   public final void update() {
      if (!this.expired) {
         long now = System.currentTimeMillis();
         // Example: 90061 seconds left gives days 1, hours 1 (90061/3600 = 25, 25 % 24 = 1),
         // minutes 1 (90061/60 = 1501, 1501 % 60 = 1).
         this.remainingSeconds = this.totalSeconds - (int)((now - this.startMillis) / 1000L);
         this.days = this.remainingSeconds / 86400;
         this.hours = this.remainingSeconds / 3600 % 24;
         this.minutes = this.remainingSeconds / 60 % 60;
         // The breakdown is stored before this check, so the last update can leave negative
         // values; once expired, update does nothing.
         if (this.remainingSeconds <= 0) {
            this.expired = true;
         }

      }
   }
}
