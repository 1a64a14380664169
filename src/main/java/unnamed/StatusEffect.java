/*
 * A timed effect attached to a GameScene. spawn creates it, decides whether its animation is
 * shown, and triggers an AnimationEffect when the owner's effect list accepts it. tick is called
 * repeatedly: it lazily loads the labels that back the EffectPlayer, advances the animation every
 * fourth call and counts the cooldown down by the loop's elapsed time, returning true once that
 * has run out. renderEffect positions the animation against the owner's height, and drawIcon draws
 * a framed icon.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusEffect {
   public short templateId;
   public byte extraFlag;
   public int cooldown;
   private EffectPlayer effect;
   private GameScene owner;
   private Image icon;
   private boolean active;
   private byte anchor;
   public byte layer;
   private ProgressTrack nameLabel;
   private TextLabel descLabel;
   private byte frameTick;

   private StatusEffect() {
   }

   private void createEffect() {
      this.effect = EffectPlayer.create(this.nameLabel, this.descLabel);
      this.effect.setEnabled(true);
   }

   public final boolean tick() {
      // Label setup happens on the first tick only. For an inactive effect descLabel stays null
      // and only the cooldown runs.
      if (this.descLabel == null) {
         String idText = (new StringBuffer(String.valueOf(this.templateId))).toString();
         if (this.active) {
            this.anchor = ConfigRegistry.getInstance().getAnchor(this.templateId);
            // Templates 6 and 7 (8 is never active) reuse preloaded labels at index templateId -
            // 6, so 7 uses slot 1. Other ids load their own files named after the id.
            if (this.templateId > 5 && this.templateId < 9) {
               this.descLabel = ImageTable.descLabels[this.templateId - 6];
               this.nameLabel = ImageTable.nameLabels[this.templateId - 6];
               this.createEffect();
            } else {
               this.descLabel = new TextLabel(true, (byte)17, (new StringBuffer(String.valueOf(idText))).append(AssetTypes.EXTENSIONS[0]).toString());
               this.nameLabel = new ProgressTrack(true, (byte)16, idText);
               StatusEffect self = this;
               this.descLabel.load();
               self.nameLabel.load();
               boolean bothReady = self.descLabel.isReady() && self.nameLabel.isReady();
               if (bothReady) {
                  this.createEffect();
               }
            }
         }
      }

      if (this.active) {
         // If the labels were not ready on the first tick, creation is retried on each later tick
         // until both report ready.
         if (this.effect == null) {
            if (this.descLabel.isReady() && this.nameLabel.isReady()) {
               this.createEffect();
            }
         } else {
            ++this.frameTick;
            // frameTick counts up to 4 and resets, so the animation advances once every four
            // ticks.
            if (this.frameTick % 4 == 0) {
               this.effect.advance();
               this.frameTick = 0;
            }
         }
      }

      if (this.cooldown > 0) {
         // Example: with cooldown 100 and elapsed 30 the value goes 70, 40, 10, -20. The tick that
         // reaches -20 still returns false; the next one returns true.
         this.cooldown = (int)((long)this.cooldown - com.evrabex.GameLoop.elapsed);
         return false;
      } else {
         return true;
      }
   }

   public static void spawn(GameScene owner, short templateId, int cooldown, boolean unusedFlag, int unusedValue, byte layer, byte extraFlag) {
      StatusEffect created;
      (created = new StatusEffect()).owner = owner;
      created.templateId = templateId;
      created.cooldown = cooldown;
      created.extraFlag = extraFlag;
      if (templateId == 8) {
         created.active = false;
      } else {
         created.active = ConfigRegistry.getInstance().isEnabled(templateId);
      }

      created.layer = layer;
      // templateId must be at least 1, since the icon is looked up at templateId - 1.
      created.icon = ImageTable.icons[templateId - 1];
      boolean added;
      if (added = owner.getEffects().add(created)) {
         // The animation type is templateId + 3, so template 6 gives 9.
         byte animationType = (byte)(created.templateId + 3);
         AnimationEffect animation = new AnimationEffect(owner, animationType, false, 0);
         owner.getEffects().applyDamage(animation);
      }

   }

   public final void renderEffect(Graphics g, int x, int y) {
      if (this.active && this.effect != null && this.effect.isReady()) {
         short height = this.owner.getHeight();
         // Anchor 0 draws at half the owner's height, 1 draws 8 pixels above its top and 2 at a
         // quarter height; any other anchor draws nothing.
         switch(this.anchor) {
         case 0:
            this.effect.draw(g, x, y - height / 2);
            return;
         case 1:
            this.effect.draw(g, x, y - height - 8);
            return;
         case 2:
            this.effect.draw(g, x, y - height / 4);
            break;
         default:
            break;
         }

      }
   }

   public final void drawIcon(Graphics g, int x, int y, int color) {
      g.setColor(color);
      g.drawRect(x, y, 10, 10);
      // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image sits one pixel inside the 10-by-10
      // frame.
      g.drawImage(this.icon, x + 1, y + 1, 20);
   }
}
