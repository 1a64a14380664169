/*
 * Numeric entry popup that builds an integer from digit keys, clamps it to an upper bound, and in
 * mode 0 also steps it down or up with key codes 2 and 5. getInstance returns one shared instance.
 * Callers must call setRange or setRangeWithMode before feeding keys, because that resets the
 * value to the minimum and arms first-digit replacement. The key handlers return KeyResult codes
 * telling the caller whether input was confirmed, cancelled or is still open. draw and paintField
 * render the value in a layout chosen by mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AmountInput extends Widget {

   /**
    * Created lazily on the first getInstance call and reused afterwards, so range and mode persist
    * between uses until reset.
    */
   private static AmountInput instance;

   public static AmountInput getInstance() {
      if (instance == null)
         instance = new AmountInput();
      return instance;
   }

   /**
    * Key input never raises this above maxValue, but setValue writes it directly without clamping.
    */
   private int value;
   /**
    * While true, the first nonzero digit replaces the starting minimum instead of being appended:
    * with min 1, pressing 4 gives 4, not 14.
    */
   private boolean awaitingFirstDigit;
   /**
    * Only an upper clamp exists; the minimum is used just as the starting value, and decrement
    * stops at 0 rather than at min.
    */
   private int maxValue;

   /**
    * Chooses one of the layouts 0 to 4 in paintField; only mode 0 enables the step keys.
    */
   private byte mode;

   /**
    * Set on the first step-key press and never cleared in this class, so the 200 ms throttle is
    * skipped only that once.
    */
   private boolean firstKeyPressed;

   public final void setRangeWithMode(int min, int max, byte mode) {
      this.maxValue = max;
      this.value = min;
      this.awaitingFirstDigit = true;
      this.mode = mode;
   }

   public final void setRange(int min, int max) {
      this.setRangeWithMode(min, max, (byte) 0);
   }

   public final int getValue() {
      return this.value;
   }

   /**
    * Returns code 0 with the value on confirm codes 21 or 8, code 1 on 22, and code 2 for every
    * other key so the box stays open.
    */
   public final KeyResult handleKey2(int key) {
      // -1 means no key is pending, so the box stays open.
      if (key == -1)
         return new KeyResult(2);
      // The key code is read from the TimedEventQueue's current entry, not from the argument.
      int keyCode = TimedEventQueue.getCurrentY();
      if (keyCode == 21 || keyCode == 8)
         return new KeyResult(0, this.value);
      else if (keyCode == 22)
         return new KeyResult(1);
      else if (keyCode == 35) // '#' 删除最后一位
         this.value /= 10;
      else {
         keyCode = TimedEventQueue.getCurrentY();
         // Throttles the step keys. The first press always goes ahead. A linked node is marked
         // ready and the step proceeds. Otherwise a press less than 200 ms after the node's
         // timestamp is dropped with code 2.
         if ((keyCode == 2 || keyCode == 5) && this.mode == 0) {
            TimedNode flag = TimedEventQueue.getCurrent();
            if (!this.firstKeyPressed) {
               this.firstKeyPressed = true;
               flag.ready = false;
            } else if (flag.linked)
               flag.ready = true;
            else if (System.currentTimeMillis() - flag.timestamp < 200L) {
               flag.ready = false;
               return new KeyResult(2);
            }
            else
               flag.ready = false;
         }
         // Key 2 decrements but not below 0; key 5 increments and is capped, so at max 10 the
         // value stays 10.
         if (keyCode == 2 && this.mode == 0) {
            if (this.value > 0)
               this.value--;
         } else if (keyCode == 5 && this.mode == 0) {
            this.value++;
            if (this.value > this.maxValue)
               this.value = this.maxValue;
         }
         else {
            // Codes 48 to 57 are ASCII '0' to '9'. Example: value 12, max 50, press '7': 127 is
            // clamped to 50.
            boolean predicate2 = (keyCode >= 48) & (keyCode <= 57);
            if (predicate2) {
               this.inputDigit(keyCode - 48);
               if (this.value > this.maxValue) {
                  this.value = this.maxValue;
               }
            }
         }
      }
      return new KeyResult(2);
   }

   /**
    * Digit-only variant with no confirm, cancel or step keys; it always reports code 2.
    */
   public final KeyResult handleKey(int key) {
      if (key == -1)
         return new KeyResult(2);
      int keyCode = TimedEventQueue.getCurrentY();
      if ((keyCode >= 48) & (keyCode <= 57)) {
         this.inputDigit(keyCode - 48);
         if (this.value > this.maxValue) {
            this.value = this.maxValue;
         }
      }
      return new KeyResult(2);
   }

   /**
    * Zero is ignored while awaiting the first digit, so leading zeros cannot be entered; after
    * that digits are appended, so 12 then 3 gives 123.
    */
   private void inputDigit(int digit) {
      if (this.awaitingFirstDigit) {
         if (digit != 0) {
            this.awaitingFirstDigit = false;
            this.value = digit;
         }
      } else
         this.value = this.value * 10 + digit;
   }

   public final void draw(Graphics g) {
      int x;
      int y2;
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      // Half the screen width minus 60 centres the 120-wide tip panel.
      int popX = GameConfig.screenWidth / 2 - 60;
      y2 = GameConfig.screenHeight / 2 + 32;
      Painter.fillRect(g, popX + 2, y2, 116, 46, 0);
      ScreenPainter.drawPanelStyle(g, 5, popX, y2, 120, 46);
      UiAssets.getInputTip().draw(g, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 + 43, 0, 17);
      UiAssets.getInputTip().draw(g, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 + 57, 1, 17);
      UiAssets.newboxSprite.draw(g, popX - 3, y2 + 46 - 17, 28);
      UiAssets.newboxSprite.draw(g, popX + 120 - 16, y2 + 46 - 17, 85);
      int boxX = GameConfig.screenWidth / 2 - 68;
      // Despite its name, x holds the frame's top edge: half the screen height minus 32 centres
      // the 68-high frame vertically.
      x = GameConfig.screenHeight / 2 - 32;
      ScreenPainter.drawFrame(g, boxX, x, 136, 68, 6311019);
      this.paintField(g, true, boxX, x);

      UiAssets.drawHpBar(g, boxX + 9, x + 68 - 9);
      UiAssets.drawLoginBadge(g, boxX + 136 - 9, x + 68 - 9);
   }

   /**
    * Modes 0 and 1 use a 35-wide box. Modes 2 to 4 use a 58-wide box followed by coin-sheet frames
    * 3, 4 and 0 respectively. Any other mode draws nothing. Only modes 0, 2, 3 and 4 switch
    * between box and plain fill by focus.
    */
   public final void paintField(Graphics g, boolean focused, int boxX, int boxY) {
      if (this.mode == 0) {
         UiAssets.getCaption().draw(g, boxX + 36, boxY + 21, 42);
         if (focused)
            UiAssets.drawBox(g, boxX + 82, boxY + 18, 35, 17, 2628401);
         else
            Painter.fillRect(g, boxX + 82, boxY + 18, 35, 17, 2628401);
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         // The number is right-anchored 28 px into the box, so extra digits grow leftwards inside
         // it.
         ScreenPainter.drawNumberRtl(g, 0, this.value, boxX + 82 + 28, boxY + 18 + 5);
         if (focused) {
            UiAssets.drawDirectionArrow(g, 2, boxX + 82 - 10, boxY + 18 + 3);
            UiAssets.drawDirectionArrow(g, 3, boxX + 82 + 35 + 3, boxY + 18 + 3);
         }
      } else if (this.mode == 1) {
         UiAssets.drawZt(g, 14, boxX + 30, boxY + 21, 20);
         UiAssets.drawBox(g, boxX + 77, boxY + 18, 35, 17, 2628401);
         UiAssets.drawDigitShifted(g, 0, boxX + 77 + 35 + 2, boxY + 22);
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         ScreenPainter.drawNumberRtl(g, 0, this.value, boxX + 77 + 28, boxY + 18 + 5);
      } else if (this.mode == 2) {
         if (focused)
            UiAssets.drawBox(g, boxX + 57, boxY + 18, 58, 17, 2628401);
         else
            Painter.fillRect(g, boxX + 57, boxY + 18, 58, 17, 2628401);
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         ScreenPainter.drawNumberRtl(g, 0, this.value, boxX + 57 + 51, boxY + 18 + 5);
         UiAssets.getCoinSheet().draw(g, boxX + 118, boxY + 21, 3);
      } else if (this.mode == 3) {
         if (focused)
            UiAssets.drawBox(g, boxX + 57, boxY + 18, 58, 17, 2628401);
         else
            Painter.fillRect(g, boxX + 57, boxY + 18, 58, 17, 2628401);
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         ScreenPainter.drawNumberRtl(g, 0, this.value, boxX + 57 + 51, boxY + 18 + 5);
         UiAssets.getCoinSheet().draw(g, boxX + 118, boxY + 21, 4);
      } else if (this.mode == 4) {
         if (focused)
            UiAssets.drawBox(g, boxX + 57, boxY + 18, 58, 17, 2628401);
         else
            Painter.fillRect(g, boxX + 57, boxY + 18, 58, 17, 2628401);
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         ScreenPainter.drawNumberRtl(g, 0, this.value, boxX + 57 + 51, boxY + 18 + 5);
         UiAssets.getCoinSheet().draw(g, boxX + 118, boxY + 21, 0);
      }
   }

   /**
    * Widget kind code 5; MenuBase reports 6.
    */
   public final byte getType() {
      return 5;
   }

   public final void setValue(int value) {
      this.value = value;
   }
}
