/*
 * Task that, for an existing player, applies a kind 1 effect for any MP above the maximum; for
 * example, 75 of 60 gives an amount of 15. It also resets the stats kind to 0 even when no excess
 * exists.
 */
package unnamed;

public final class SecondaryTopUp implements Task {
   public final void update() {
      GameScene player;
      if((player = GameWorld.getInstance().getPlayer()) != null) {
         int maxMp = player.getStats().getMaxMp();
         if(player.getCurrentMp() > maxMp) {
            int delta = player.getCurrentMp() - maxMp;
            AnimationEffect effect = new AnimationEffect(player);
            effect.setKind((byte)1);
            effect.setAmount(delta);
            player.getEffects().applyDamage(effect);
         }

         player.getStats().kind = 0;
      }

   }

   public final boolean isDone() {
      return true;
   }

   public final byte getCategory() {
      return 1;
   }

   public final byte getOrder() {
      return 0;
   }
}
