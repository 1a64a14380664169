/*
 * Shows a fixed map of labelled nodes and connecting routes over a tiled fill. When no
 * SplashScreen listener is set, the map is drawn on top of the in-game HUD. A single shared
 * instance is kept. onEnter loads the help font and starts a 5000 ms timer, and update counts that
 * timer down by GameLoop.elapsed and then blinks the close label. Key 22 either tells the listener
 * to change state or unloads the font, drops the instance and pops the screen, and pop does the
 * same cleanup so the next getInstance builds a fresh map.
 */
package unnamed;

import com.evrabex.GameLoop;

import javax.microedition.lcdui.Graphics;

public final class WorldMapScreen extends Screen {

    /**
     * Shared instance, cleared by release, pop and the key 22 path so that getInstance rebuilds
     * the layout next time.
     */
    private static WorldMapScreen instance;

    /**
     * Milliseconds left before the close label starts blinking.
     */
    private int timer;

    /**
     * Counts update calls; every third call flips blinkOn.
     */
    private byte blinkFrame;

    private boolean blinkOn;

    /**
     * When set, the HUD is not drawn and key 22 goes to this listener instead of popping the
     * screen.
     */
    private SplashScreen listener;

    /**
     * Each entry is {x, y, text id} for drawHelpText; node0 gets text id 0 from the array's
     * default value.
     */
    private short[][] nodeLayout;

    /**
     * Each entry is {point count, marker id, x0, y0, x1, y1, ...}. The marker is drawn at the
     * first point, and count - 1 lines join the points.
     */
    private short[][] routeLayout;

    public WorldMapScreen() {
        short[][] nodes = new short[31][];
        short[] node0 = new short[3];
        node0[0] = 125;
        node0[1] = 4;
        nodes[0] = node0;
        nodes[1] = new short[]{125, 18, 1};
        nodes[2] = new short[]{43, 35, 2};
        nodes[3] = new short[]{14, 56, 3};
        nodes[4] = new short[]{215, 85, 4};
        nodes[5] = new short[]{33, 243, 5};
        nodes[6] = new short[]{129, 46, 6};
        nodes[7] = new short[]{144, 73, 7};
        nodes[8] = new short[]{166, 265, 8};
        nodes[9] = new short[]{54, 172, 9};
        nodes[10] = new short[]{37, 74, 10};
        nodes[11] = new short[]{37, 88, 11};
        nodes[12] = new short[]{37, 102, 12};
        nodes[13] = new short[]{37, 116, 13};
        nodes[14] = new short[]{37, 130, 14};
        nodes[15] = new short[]{37, 144, 15};
        nodes[16] = new short[]{6, 208, 16};
        nodes[17] = new short[]{161, 208, 17};
        nodes[18] = new short[]{33, 229, 18};
        nodes[19] = new short[]{18, 158, 19};
        nodes[20] = new short[]{33, 257, 19};
        nodes[21] = new short[]{18, 74, 20};
        nodes[22] = new short[]{18, 88, 21};
        nodes[23] = new short[]{18, 102, 22};
        nodes[24] = new short[]{18, 130, 23};
        nodes[25] = new short[]{18, 116, 24};
        nodes[26] = new short[]{18, 144, 25};
        nodes[27] = new short[]{69, 243, 26};
        nodes[28] = new short[]{6, 195, 27};
        nodes[29] = new short[]{198, 194, 28};
        nodes[30] = new short[]{18, 172, 29};
        this.nodeLayout = nodes;
        short[][] lines = new short[19][];
        // route0 ends up as {2, 0, 18, 21, 18, 53}: marker 0 at (18, 21) and one line down to (18,
        // 53).
        short[] route0 = new short[6];
        route0[0] = 2;
        route0[2] = 18;
        route0[3] = 21;
        route0[4] = 18;
        route0[5] = 53;
        lines[0] = route0;
        short[] route1 = new short[8];
        route1[0] = 3;
        route1[2] = 29;
        route1[3] = 10;
        route1[4] = 29;
        route1[5] = 41;
        route1[6] = 39;
        route1[7] = 41;
        lines[1] = route1;
        lines[2] = new short[]{2, 2, 89, 13, 120, 13};
        lines[3] = new short[]{2, 2, 89, 23, 120, 23};
        short[] route4 = new short[8];
        route4[0] = 3;
        route4[2] = 179;
        route4[3] = 23;
        route4[4] = 179;
        route4[5] = 51;
        route4[6] = 167;
        route4[7] = 51;
        lines[4] = route4;
        short[] route5 = new short[8];
        route5[0] = 3;
        route5[2] = 203;
        route5[3] = 46;
        route5[4] = 203;
        route5[5] = 78;
        route5[6] = 194;
        route5[7] = 78;
        lines[5] = route5;
        short[] route6 = new short[6];
        route6[0] = 2;
        route6[2] = 226;
        route6[3] = 59;
        route6[4] = 226;
        route6[5] = 76;
        lines[6] = route6;
        // A count of 1 draws only the marker, with no lines.
        lines[7] = new short[]{1, 2, 13, 79};
        lines[8] = new short[]{1, 2, 13, 93};
        lines[9] = new short[]{1, 2, 13, 107};
        lines[10] = new short[]{1, 2, 13, 121};
        lines[11] = new short[]{1, 2, 13, 135};
        lines[12] = new short[]{1, 2, 13, 149};
        lines[13] = new short[]{1, 2, 13, 163};
        lines[14] = new short[]{1, 2, 13, 177};
        lines[15] = new short[]{2, 1, 7, 306, 7, 221};
        lines[16] = new short[]{2, 1, 56, 295, 56, 275};
        lines[17] = new short[]{2, 1, 182, 313, 182, 279};
        lines[18] = new short[]{2, 1, 233, 312, 233, 221};
        this.routeLayout = lines;
    }

    public static WorldMapScreen getInstance() {
        if (instance == null) {
            instance = new WorldMapScreen();
        }
        return instance;
    }

    public static void release() {
        UiAssets.unloadHelpFont();
        instance = null;
    }

    public final void setListener(SplashScreen listener) {
        this.listener = listener;
    }

    public final void update() {
        // The countdown clamps at 0 and returns, so blinking starts on the following update.
        if (this.timer > 0) {
            this.timer = (int) (this.timer - GameLoop.elapsed);
            if (this.timer < 0) {
                this.timer = 0;
                return;
            }
        } else {
            this.blinkFrame++;
            if (this.blinkFrame == 3) {
                this.blinkFrame = 0;
                this.blinkOn = !this.blinkOn;
            }
        }
    }

    public final void onEnter() {
        UiAssets.loadHelpFont();
        this.timer = 5000;
        this.blinkFrame = 0;
        this.blinkOn = false;
    }

    public final void onKey(int i) {
        if (i == 22) {
            if (this.listener != null) {
                this.listener.setState((byte) 2);
                return;
            }
            Screen screen = this;
            UiAssets.unloadHelpFont();
            instance = null;
            super.pop();
            GameStateManager.overlayHidden = false;
        }
    }

    public final void pop() {
        UiAssets.unloadHelpFont();
        instance = null;
        super.pop();
    }

    public final void render(Graphics graphics) {
        if (this.listener == null) {
            UiAssets.drawJyUi(graphics);
            Hero2 hero = GameWorld.getInstance().getPlayer();
            SpriteSheet2 newboxSprite = UiAssets.newboxSprite;
            Unit unit;
            int barWidth;
            // Above 10,000,000, both values are shifted right by 7 before multiplying, because 143
            // times such a value can exceed int range. For example, 20,000,000 becomes 156,250,
            // and 143 * 156,250 stays in range. Below that threshold, hpValue 500 of hpLimit 1000
            // gives 71 pixels.
            if ((unit = hero.getProfile()).hpValue > 10000000) {
                barWidth = 143 * (unit.hpValue >> 7) / (unit.hpLimit >> 7);
            } else {
                barWidth = 143 * unit.hpValue / unit.hpLimit;
            }
            // The bar is 5 pixels high: an edge line in one colour above and below a 3-pixel core,
            // plus one pixel just past the end.
            Painter.fillRect(graphics, 49, 310, barWidth, 1, 12234883);
            Painter.fillRect(graphics, 49, 311, barWidth, 3, 10104554);
            Painter.fillRect(graphics, barWidth + 49, 312, 1, 1, 10104554);
            Painter.fillRect(graphics, 49, 314, barWidth, 1, 12234883);
            SkillManager.getInstance().paint(graphics);
            newboxSprite.draw(graphics, 1, GameConfig.screenHeight - 20, 77);
        }
        // The tiled fill covers the whole screen, including the HUD just drawn.
        ScreenPainter.fillTiledRect(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0, 153);
        for (int i = 0; i < this.nodeLayout.length; ++i) {
            UiAssets.drawHelpText(graphics, this.nodeLayout[i][2], this.nodeLayout[i][0], this.nodeLayout[i][1]);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(16777215);
        for (int i = 0; i < this.routeLayout.length; ++i) {
            short[] route;
            short x = (route = this.routeLayout[i])[2];
            short y = route[3];
            UiAssets.drawHelpMarker(graphics, route[1], x, y);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Point j+1 sits at route[4 + 2j] and route[5 + 2j], and each line starts where the
            // previous one ended.
            for (int j = 0; j < route[0] - 1; ++j) {
                short x2 = route[4 + (j << 1)];
                short y2 = route[4 + (j << 1) + 1];
                graphics.drawLine(x, y, x2, y2);
                x = x2;
                y = y2;
            }
        }
        // The close label is drawn only while blinkOn is true, and blinkOn stays false until the
        // timer runs out.
        if (this.blinkOn) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            ScreenPainter.drawOutlinedString(graphics, "关闭", 4, GameConfig.screenWidth - 5, GameConfig.screenHeight - 5, 12713905, 15746, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
}
