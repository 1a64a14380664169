package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Wait screen that PetCopyScreen pushes after asking for the guild data (GuildState.requestData):
 * it shows the wait bar until the guild handler is loaded, then pops, and PetCopyScreen.onExit
 * rebuilds the guild menu from the fresh data. Key 22 stops waiting.
 */
public final class CopyMainScreen extends Screen {

    public final void onEnter() {
        this.state = 100;
    }

    public final void onKey(int key) {
        // Key 22 pops at once, without waiting for the data.
        if (key == 22) {
            this.pop();
        }
    }

    public final void update() {
        // This pops on the first update that finds the handler loaded, so a handler already loaded
        // pops at once.
        if (MessageRouter.getMountHandler().loaded) {
            this.pop();
        }
    }

    public final void render(Graphics g) {
        ScreenPainter.drawWaitBarLeft(g);
    }
}
