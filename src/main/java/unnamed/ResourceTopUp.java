/*
 * Task that checks whether the player's current HP exceeds max HP and, if so, applies a kind 0
 * effect for the excess; for example, 120 of 100 gives an amount of 20. isDone returns true, so
 * one run is enough.
 */
package unnamed;

public final class ResourceTopUp implements Task {
   public final void update() {
      GameScene player;
      if((player = GameWorld.getInstance().getPlayer()) != null) {
         int maxHp = player.getStats().getMaxHp();
         if(player.getCurrentHp() > maxHp) {
            int delta = player.getCurrentHp() - maxHp;
            AnimationEffect effect = new AnimationEffect(player);
            effect.setKind((byte)0);
            effect.setAmount(delta);
            player.getEffects().applyDamage(effect);
         }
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
