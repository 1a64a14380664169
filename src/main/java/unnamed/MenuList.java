package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Entry of a money amount from 0 to a maximum, in the shared AmountInput box with the coin icon.
 */
public final class MenuList {
    public MenuList(int maxAmount) {
        // AmountInput is a single shared box, so this range replaces any range another user set.
        AmountInput.getInstance().setRangeWithMode(0, maxAmount, (byte) 4);
    }

    /**
     * Code 0 confirms with the amount as param, code 1 closes, code 2 keeps the entry open.
     */
    public final KeyResult select(int key) {
        return AmountInput.getInstance().handleKey2(key);
    }

    public final void draw(Graphics g) {
        AmountInput.getInstance().draw(g);
    }
}
