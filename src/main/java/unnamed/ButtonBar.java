/*
 * A bottom-of-screen bar of numbered slots, each showing a byte label through CellRenderer, with
 * one selectable slot. update moves the animation index step through the widths table. A negative
 * state raises step to the last index and then goes idle. A positive state lowers step to 0 and
 * then goes idle. While GameStateManager reports state 1 and step is above 0, update forces the
 * lowering. pick takes the last queued key from TimedEventQueue and confirms, jumps to a digit
 * slot, or cycles left or right. The static sprite resource is shared by all instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ButtonBar {
    /**
     * Indexed by step, so step stays within 0..4. SkillBar adds widths[step] to its bar's y, so
     * step 1 draws 41 pixels lower than step 4.
     */
    protected static final int[] widths = new int[]{41, 41, 26, 6, 0};
    /**
     * Shared by every bar. The first constructor call creates it.
     */
    private static ActionSprite resource;
    protected int count;
    protected byte[] labels;
    protected byte selected;
    protected boolean active = false;
    protected int step;
    /**
     * Animation direction: below 0 raises step, above 0 lowers it, 0 leaves it unchanged.
     */
    private int state;

    public final int getCount() {
        return this.count;
    }

    public ButtonBar(byte[] labels, int count) {
        if(resource == null) {
            resource = new ActionSprite("ui_action", "jiaoyikuang");
        }

        this.labels = labels;
        this.count = count;
        this.selected = 0;
    }

    /**
     * Puts step at 0, which subclasses treat as hidden, until startOpen or an animation raises it.
     */
    public void reset() {
        this.state = 0;
        this.step = 0;
        this.active = true;
    }

    public final void update() {
        // Checked every frame, so in game state 1 a shown bar keeps lowering step even if
        // startClose was called.
        if(GameStateManager.getInstance().getState() == 1 && this.step > 0) {
            this.state = 1;
        }

        if(this.state < 0) {
            // With step 3 the next call sets 4. At step 4 the call that follows only sets state
            // back to 0.
            if(this.step + 1 < widths.length) {
                ++this.step;
            } else {
                this.state = 0;
            }
        } else if(this.state > 0) {
            if(this.step > 0) {
                --this.step;
            } else {
                this.state = 0;
            }
        }

    }

    /**
     * Returns the selected index for keys 8 and 21 and a slot index for digit keys; any other case
     * returns -1. Direction 0 and 2 change the selection with wrap-around but still return -1. A
     * direction of -1 or an inactive or empty bar reads no key.
     */
    public final byte pick(int direction) {
        if(this.active && this.count > 0 && direction != -1) {
            int key = TimedEventQueue.getCurrentY();
            // Reads the key first, then consumes it, so a second pick in the same frame does not
            // see it again.
            TimedEventQueue.finishLast();
            if(key == 8 || key == 21) {
                return this.selected;
            }

            // 49..57 are the character codes '1'..'9', so key 51 selects index 2. A digit past
            // count falls through to -1 and ignores direction.
            if(key >= 49 & key <= 57) {
                byte digit;
                if((digit = (byte)(key - 49)) < this.count) {
                    this.selected = digit;
                    return digit;
                }
            } else if(direction == 0) {
                // Adds count - 1 so the modulo stays non-negative. With count 3 and selected 0 it
                // gives (0 + 2) % 3 = 2.
                this.selected = (byte)((this.selected + this.count - 1) % this.count);
            } else if(direction == 2) {
                this.selected = (byte)((this.selected + 1) % this.count);
            }
        }

        return (byte)-1;
    }

    public final byte getSelected() {
        return this.selected;
    }

    public final void setSelected(byte selected) {
        this.selected = selected;
    }

    /**
     * Always draws six slot frames. Labels and number badges appear only for slots below count,
     * and the badge uses style 0 for the selected slot.
     */
    public void paint(Graphics graphics) {
        SpriteSheet2 sprite = UiAssets.newboxSprite;
        int barY = GameConfig.screenHeight - 33;

        for(int slot = 0; slot < 6; ++slot) {
            int slotX;
            // Slots sit 39 pixels apart from x 5. For slot 2, slotX is 83 and rightX is 116.
            int rightX = (slotX = 5 + slot * 39) + 33;
            sprite.draw(graphics, slotX, barY, 16);
            sprite.draw(graphics, rightX, barY, 18);
            Painter.fillRect(graphics, slotX + 4, barY + 2, 29, 17, 1447973);
            sprite.draw(graphics, slotX + 4, barY, 29, 0, 17);
            sprite.draw(graphics, 0, barY + 7, 28);
            sprite.draw(graphics, 221, barY - 6, 37);
            // The connector joins a slot to the next one, so the sixth slot gets none.
            if(slot + 1 < 6) {
                sprite.draw(graphics, slotX + 36, barY + 10, 35);
            }

            if(slot < this.count) {
                CellRenderer.getInstance().draw(graphics, this.labels[slot], this.active && this.selected == slot, slotX + 4, barY + 4);
                if(this.active) {
                    UiAssets.drawNum(graphics, this.selected == slot?0:1, slot + 1, rightX - 2, barY + 7 + 7);
                }
            }
        }

    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void startClose() {
        this.state = -1;
    }

    public final void startOpen() {
        this.state = 0;
        // Jumps straight to the last index with state 0, so the bar is shown at rest without
        // animating.
        this.step = widths.length - 1;
    }

    public final void startScroll() {
        this.state = 1;
    }

    public final boolean isIdle() {
        return this.state == 0;
    }

    public final void setLabels(byte[] labels) {
        this.labels = labels;
        // Unlike the constructor, count follows the array length here.
        this.count = labels.length;
    }

    public final byte getLabel(int index) {
        return this.labels[index];
    }
}
