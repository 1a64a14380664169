package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Modal numeric entry box shared as a single instance; the value stays within zero to maxValue
 * when changed by keys, but setValue and setRange store whatever they are given.
 */
public final class AmountInput extends Component {

   private static AmountInput instance;

   public static AmountInput getInstance() {
      if (instance == null)
         instance = new AmountInput();
      return instance;
   }

   private int value;
   private boolean awaitingFirstDigit;
   private int maxValue;

   private byte mode;

   private boolean firstKeyPressed;

   /**
    * The min argument only seeds the starting value; no lower bound is kept afterwards, and the
    * next non-zero digit replaces it instead of being appended.
    */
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
    * Returns Action 0 with the value on confirm codes 21 or 8, Action 1 on 22, and Action 2 for
    * every other key so the box stays open.
    */
   public final Action onKey(int key) {
      if (key == -1)
         return new Action(2);
      int keyCode = DeviceInfo.getKeyCode();
      if (keyCode == 21 || keyCode == 8)
         return new Action(0, this.value);
      else if (keyCode == 22)
         return new Action(1);
      else if (keyCode == 35) // '#' 删除最后一位
         this.value /= 10;
      else {
         keyCode = DeviceInfo.getKeyCode();
         // In mode 0, keys 2 and 5 step the value; this block debounces them, and a repeat
         // arriving under 200 ms after the recorded timestamp is swallowed without stepping.
         if ((keyCode == 2 || keyCode == 5) && this.mode == 0) {
            StampedBool flag = DeviceInfo.getKeyState();
            // The very first step key after the box appears is never throttled.
            if (!this.firstKeyPressed) {
               this.firstKeyPressed = true;
               flag.ready = false;
            } else if (flag.linked)
               flag.ready = true;
            else if (System.currentTimeMillis() - flag.timestamp < 200L) {
               flag.ready = false;
               return new Action(2);
            }
            else
               flag.ready = false;
         }
         // Decrement stops at zero; the value never goes negative through this key.
         if (keyCode == 2 && this.mode == 0) {
            if (this.value > 0)
               this.value--;
         } else if (keyCode == 5 && this.mode == 0) {
            // Increment clamps at maxValue, so holding the key at the top leaves it unchanged.
            this.value++;
            if (this.value > this.maxValue)
               this.value = this.maxValue;
         }
         else {
            // Character codes 48 to 57 are the digits 0 to 9; other keys do nothing here.
            boolean predicate2 = (keyCode >= 48) & (keyCode <= 57);
            if (predicate2) {
               this.inputDigit(keyCode - 48);
               // Typed digits can overshoot, e.g. max 50 and value 9 then typing 9 gives 99,
               // clamped to 50.
               if (this.value > this.maxValue) {
                  this.value = this.maxValue;
               }
            }
         }
      }
      return new Action(2);
   }

   /**
    * Digit-only variant without confirm, cancel, delete or stepping.
    */
   public final Action handleKey(int key) {
      if (key == -1)
         return new Action(2);
      int keyCode = DeviceInfo.getKeyCode();
      if ((keyCode >= 48) & (keyCode <= 57)) {
         this.inputDigit(keyCode - 48);
         if (this.value > this.maxValue) {
            this.value = this.maxValue;
         }
      }
      return new Action(2);
   }

   /**
    * Leading zeros are ignored until a non-zero digit arrives; after that each digit is appended,
    * so 1 then 2 gives 12.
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

   /**
    * The popup is centred: 120 wide from half width minus 60, and the box 136 by 68 from half
    * width minus 68.
    */
   public final void draw(Graphics g) {
      int x;
      int y2;
      g.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
      int popX = ScreenSize.screenWidth / 2 - 60;
      y2 = ScreenSize.screenHeight / 2 + 32;
      Drawer.drawFlatBox(g, popX + 2, y2, 116, 46, 0);
      Draw.drawPanelStyle(g, 5, popX, y2, 120, 46);
      GameUi.getInputTip().drawFrame(g, ScreenSize.screenWidth / 2, ScreenSize.screenHeight / 2 + 43, 0, 17);
      GameUi.getInputTip().drawFrame(g, ScreenSize.screenWidth / 2, ScreenSize.screenHeight / 2 + 57, 1, 17);
      GameUi.newboxSprite.drawFrame(g, popX - 3, y2 + 46 - 17, 28);
      GameUi.newboxSprite.drawFrame(g, popX + 120 - 16, y2 + 46 - 17, 85);
      int boxX = ScreenSize.screenWidth / 2 - 68;
      x = ScreenSize.screenHeight / 2 - 32;
      Draw.drawFrame(g, boxX, x, 136, 68, 6311019);
      this.paintField(g, true, boxX, x);

      GameUi.drawHpBar(g, boxX + 9, x + 68 - 9);
      GameUi.drawLoginBadge(g, boxX + 136 - 9, x + 68 - 9);
   }

   /**
    * Each mode picks its own field width and icon; modes 0 and 1 use a 35-wide field, modes 2 to 4
    * a 58-wide field with a coin frame 3, 4 or 0.
    */
   public final void paintField(Graphics g, boolean focused, int boxX, int boxY) {
      if (this.mode == 0) {
         GameUi.getCaption().drawFrame(g, boxX + 36, boxY + 21, 42);
         if (focused)
            GameUi.drawBox(g, boxX + 82, boxY + 18, 35, 17, 2628401);
         else
            Drawer.drawFlatBox(g, boxX + 82, boxY + 18, 35, 17, 2628401);
         g.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
         // Digits are drawn right-aligned from 28 pixels into the 35-wide field.
         Draw.drawNumberRtl(g, 0, this.value, boxX + 82 + 28, boxY + 18 + 5);
         if (focused) {
            // Left and right arrows are shown only when focused, hinting at the step keys.
            GameUi.drawDirectionArrow(g, 2, boxX + 82 - 10, boxY + 18 + 3);
            GameUi.drawDirectionArrow(g, 3, boxX + 82 + 35 + 3, boxY + 18 + 3);
         }
      } else if (this.mode == 1) {
         GameUi.drawZt(g, 14, boxX + 30, boxY + 21, 20);
         GameUi.drawBox(g, boxX + 77, boxY + 18, 35, 17, 2628401);
         GameUi.drawDigitShifted(g, 0, boxX + 77 + 35 + 2, boxY + 22);
         g.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
         Draw.drawNumberRtl(g, 0, this.value, boxX + 77 + 28, boxY + 18 + 5);
      } else if (this.mode == 2) {
         if (focused)
            GameUi.drawBox(g, boxX + 57, boxY + 18, 58, 17, 2628401);
         else
            Drawer.drawFlatBox(g, boxX + 57, boxY + 18, 58, 17, 2628401);
         g.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
         Draw.drawNumberRtl(g, 0, this.value, boxX + 57 + 51, boxY + 18 + 5);
         GameUi.getCoinSheet().drawFrame(g, boxX + 118, boxY + 21, 3);
      } else if (this.mode == 3) {
         if (focused)
            GameUi.drawBox(g, boxX + 57, boxY + 18, 58, 17, 2628401);
         else
            Drawer.drawFlatBox(g, boxX + 57, boxY + 18, 58, 17, 2628401);
         g.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
         Draw.drawNumberRtl(g, 0, this.value, boxX + 57 + 51, boxY + 18 + 5);
         GameUi.getCoinSheet().drawFrame(g, boxX + 118, boxY + 21, 4);
      } else if (this.mode == 4) {
         if (focused)
            GameUi.drawBox(g, boxX + 57, boxY + 18, 58, 17, 2628401);
         else
            Drawer.drawFlatBox(g, boxX + 57, boxY + 18, 58, 17, 2628401);
         g.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
         Draw.drawNumberRtl(g, 0, this.value, boxX + 57 + 51, boxY + 18 + 5);
         GameUi.getCoinSheet().drawFrame(g, boxX + 118, boxY + 21, 0);
      }
   }

   public final byte getType() {
      return 5;
   }

   public final void setValue(int value) {
      this.value = value;
   }
}
