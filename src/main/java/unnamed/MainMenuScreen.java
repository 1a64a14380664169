/*
 * Opens a five-entry ButtonBar as the popup and pushes the screen that matches the pick. Leaving
 * by key 22 or by pop also releases the MessageRouter event handler.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The entry menu. Pick 0 opens promotions, 1 opens the login scene, 2 opens the login scene
 * marked as coming from the menu, 3 the help tree and 4 the offline auto-fight's settings.
 */
public final class MainMenuScreen extends Screen
{
    private ButtonBar menu;
    private byte[] menuItems;
    
    public MainMenuScreen() {
        this.menuItems = new byte[] { 28, 27, -2, 32, 88 };
    }
    
    public final void update() {
    }
    
    /**
     * Clears the busy flag, which HelpScreen, PromoScreen and PurchaseScreen set on entry.
     */
    public final void onExit() {
        GameStateManager.getInstance().setBusy(false);
    }
    
    public final void onEnter() {
        this.menu = new ButtonBar(this.menuItems, this.menuItems.length);
        // The bar is registered as the popup before it is opened and activated; state 101 is the
        // only state that routes keys to it.
        GameStateManager.getInstance().setPopup(this.menu);
        this.menu.startOpen();
        this.menu.setActive(true);
        this.state = 101;
    }
    
    public final void onKey(final int n) {
        if (this.state == 101) {
            // Key 22 closes the menu directly: it drops the bar and does the same super.pop and
            // release that pop() does.
            if (n == 22) {
                this.menu = null;
                super.pop();
                MessageRouter.releaseEventHandler();
                return;
            }
            final byte pick;
            if ((pick = this.menu.pick(n)) == 0) {
                this.push(new PromoScreen());
                return;
            }
            if (pick == 1) {
                // Picks 1 and 2 both push a RechargeScreen; pick 2 differs only by
                // setFromPurchase(true).
                this.push(new RechargeScreen());
                return;
            }
            if (pick == 2) {
                final RechargeScreen loginScene;
                (loginScene = new RechargeScreen()).setFromPurchase(true);
                this.push(loginScene);
                return;
            }
            // the help tree, under the label (32) it draws as its title
            if (pick == 3) {
                this.push(new HelpScreen());
                return;
            }
            // the offline auto-fight, under the auto-fight's label (88)
            if (pick == 4) {
                this.push(new OfflineSettingsScreen());
                return;
            }
        }
        else if (this.state == 103) {
            if (MessageBox.getInstance().handleKey2(n).code == 1) {
                this.state = 101;
            }
        }
    }
    
    public final void render(final Graphics graphics) {
        if (this.state == 103) {
            MessageBox.getInstance().draw(graphics);
        }
        else if (this.state == 106) {
            ScreenPainter.drawWaitBarLeft(graphics);
        }
    }
    
    /**
     * Every pop from this screen is followed by releasing the event handler.
     */
    public final void pop() {
        super.pop();
        MessageRouter.releaseEventHandler();
    }
}
