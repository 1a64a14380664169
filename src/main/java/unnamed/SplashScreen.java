/*
 * Runs a scripted intro sequence. It fades a background in and out, blinks markers at fixed
 * points, and shows text in the shared HintOverlay box, moving on each time that box reports
 * isOverflow. It then loads a second image set, plays the same pattern once more, and can hand
 * control to WorldMapScreen. The inherited state field drives update, render and onKey together.
 * setState assigns the state and then calls onEnter, which loads that state's images and text.
 * fadeAlpha is shared: updateFade steps it once per update call, and render draws it as a
 * full-screen overlay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen {
    /**
     * Picks which marker images, positions and text line are used; 1 takes one branch and any
     * other value takes the other.
     */
    private byte side;
    private String text;
    private String[] textLines;
    private String altText;
    private String backKey;
    private String nextKey;
    private String skipKey;
    /**
     * Overlay opacity passed to fillTiledRect, moved by 2 per updateFade call and clamped to 0 or
     * fadeTarget.
     */
    private short fadeAlpha;
    /**
     * Set by key code 22 in states below 4; update waits for the fade to end, then resets the
     * session and enters state 4, while render draws the overlay on top of everything.
     */
    private boolean pendingExit;
    /**
     * Counts update calls during a blink phase; the marker toggles on each third call and the
     * phase ends at 15, so it toggles five times.
     */
    private short frameCounter;
    private Image bgImage;
    private Image leftImage;
    private Image centerImage;
    private Image arrowImage;
    private Image rightArrowImage;
    private short arrowX;
    private short arrowY;
    private short rightArrowX;
    private short rightArrowY;
    private boolean fading;
    /**
     * 0 fades the overlay down to 0, any other value fades it up to fadeTarget.
     */
    private byte fadeDirection;
    private short fadeTarget;
    private HintOverlay textBox;
    /**
     * Sub-phase within states 0, 1 and 5; each onEnter for those states resets it to 0.
     */
    private byte step;
    private boolean blink;
    /**
     * Four x,y pairs: rows 0 and 1 are the two marker spots of state 1, swapped by side, and rows
     * 2 and 3 are the single marker spot of state 5.
     */
    private short[][] positions = new short[][]{{56, 80}, {163, 83}, {60, 89}, {161, 139}};
    private WorldMapScreen subScene;
    /**
     * pop resets this to null when the screen is removed.
     */
    public static SplashScreen instance;

    public SplashScreen() {
        // Starts in state 4 without calling onEnter, so nothing is loaded until setState is
        // called.
        this.state = 4;
    }

    /**
     * Copies the combat data text into fields and sets state 0 directly, without onEnter; onEnter
     * case 4 writes state 4 back straight after calling it.
     */
    private void init(byte side, String text, String[] textLines, String altText, String backKey, String nextKey,
            String skipKey) {
        this.side = side;
        this.text = text;
        this.textLines = textLines;
        this.altText = altText;
        this.backKey = backKey;
        this.nextKey = nextKey;
        this.skipKey = skipKey;
        this.state = 0;
    }

    @Override
    public final void update() {
        boolean finished;
        switch (this.state) {
            // Step 0 fades the overlay from 255 down to 0, step 1 dims it back up to 153, and then
            // state 3 shows the opening text over the dimmed scene.
            case 0: {
                if (this.step == 0) {
                    if (!this.updateFade()) {
                        step = 1;
                        // Rising from 0 by 2 gives 152 after 76 ticks; the next step would give
                        // 154, so it is clamped to 153 and the fade stops.
                        fadeTarget = 153;
                        fadeDirection = 1;
                        fading = true;
                    }
                    break;
                }
                if (step == 1 && !this.updateFade()) {
                    setState((byte) 3);
                }
                break;
            }
            // Runs the same pattern twice, once per marker: fade in, blink, dim, wait for the text
            // box, then undim and repeat with the second marker and text line.
            case 1: {
                if (this.step == 0) {
                    if (!this.updateFade()) {
                        step = 1;
                        blink = true;
                    }
                    break;
                }
                if (step == 1) {
                    ++frameCounter;
                    // With 15 ticks this toggles at 3, 6, 9, 12 and 15; visibility is then forced
                    // on so the marker stays shown during the text.
                    if (frameCounter % 3 == 0) {
                        blink = !blink;
                    }
                    if (frameCounter == 15) {
                        blink = true;
                        step = 2;
                        fadeTarget = 153;
                        fadeDirection = 1;
                        fading = true;
                    }
                    break;
                }
                if (step == 2) {
                    if (!this.updateFade()) {
                        blink = true;
                        frameCounter = 0;
                        step = 3;
                    }
                    break;
                }
                if (step == 3) {
                    // Step 3 only moves on once the text box reports isOverflow, so the player
                    // sets the pace here.
                    finished = this.textBox.isOverflow();
                    if (finished) {
                        step = 4;
                        // Direction 0 brings the overlay from 153 back to 0, so the second marker
                        // blinks over the undimmed scene.
                        fading = true;
                        fadeDirection = 0;
                    }
                    break;
                }
                if (step == 4) {
                    if (!this.updateFade()) {
                        step = 5;
                        blink = true;
                        // The second text line is taken from index 1 when side is 1 and from index
                        // 0 otherwise.
                        this.textBox.show(this.textLines[this.side == 1 ? 1 : 0], 8, 148, GameConfig.screenWidth - 16, 130);
                    }
                    break;
                }
                if (step == 5) {
                    ++frameCounter;
                    if (frameCounter % 3 == 0) {
                        blink = !blink;
                    }
                    if (frameCounter == 15) {
                        blink = true;
                        step = 6;
                        fadeTarget = 153;
                        fadeDirection = 1;
                        fading = true;
                    }
                    break;
                }
                if (step == 6) {
                    if (!this.updateFade()) {
                        blink = true;
                        frameCounter = 0;
                        step = 7;
                    }
                    break;
                }
                if (step == 7) {
                    finished = this.textBox.isOverflow();
                    if (finished) {
                        step = 8;
                        fadeDirection = 1;
                        fadeTarget = 255;
                    }
                    break;
                }
                if (step == 8) {
                    if (!this.updateFade()) {
                        blink = false;
                        // State 5 loads the second image set, so the earlier images must still be
                        // in place when this runs.
                        setState((byte) 5);
                    }
                    break;
                }
                break;
            }
            case 3: {
                // Holds the opening text on screen until the box reports isOverflow, then enters
                // state 1.
                finished = this.textBox.isOverflow();
                if (finished) {
                    setState((byte) 1);
                }
                break;
            }
            case 5: {
                // One pass of the blink, dim and text pattern, using the images that onEnter case
                // 5 loaded.
                if (this.step == 0) {
                    if (!this.updateFade()) {
                        step = 1;
                    }
                    break;
                }
                if (step == 1) {
                    ++frameCounter;
                    if (frameCounter % 3 == 0) {
                        blink = !blink;
                    }
                    if (frameCounter == 15) {
                        blink = true;
                        step = 2;
                        fadeTarget = 153;
                        fadeDirection = 1;
                        fading = true;
                    }
                    break;
                }
                if (step == 2) {
                    if (!this.updateFade()) {
                        step = 3;
                    }
                    break;
                }
                if (step == 3) {
                    finished = this.textBox.isOverflow();
                    if (finished) {
                        step = 4;
                        fadeDirection = 1;
                        fadeTarget = 255;
                    }
                    break;
                }
                if (step == 4 && !this.updateFade()) {
                    // Assigned directly, so onEnter case 4 does not run; the images are dropped
                    // here instead.
                    this.state = 4;
                    MessageRouter.getChannelHandler().resetSession();
                    leftImage = null;
                    centerImage = null;
                    arrowImage = null;
                    rightArrowImage = null;
                }
                break;
            }
            case 6: {
                // In state 6 the world map owns both update and render.
                subScene.update();
                break;
            }
        }
        // Runs after the switch in every state, so a skip started by key 22 completes whatever
        // step the sequence is in.
        if (this.pendingExit && !this.updateFade()) {
            MessageRouter.getChannelHandler().resetSession();
            this.pendingExit = false;
            this.setState((byte) 4);
        }
    }

    @Override
    public final void onEnter() {
        switch (this.state) {
            case 1: {
                // Starts from 153, the dimmed level state 0 leaves behind, and fades down; the
                // text box shows the textLines entry at index side - 1.
                this.fading = true;
                this.fadeAlpha = 153;
                this.fadeDirection = 0;
                this.text = null;
                this.textBox.show(this.textLines[this.side - 1], 8, 148, GameConfig.screenWidth - 16, 130);
                this.step = 0;
                break;
            }
            case 0: {
                // Reads the combat data, loads the background and header images, and picks the two
                // marker images and positions by side.
                CombatFormula data = MessageRouter.getChannelHandler().getCombatData();
                this.init(data.type, data.name, data.lines, data.description, data.extraText1, data.extraText2, data.extraText3);
                MessageRouter.getChannelHandler().clearDialog(null);
                ImageData imgData2 = ResourceCache.load((byte) 14, "1000.png");
                if (imgData2 != null) {
                    this.bgImage = Image.createImage(imgData2.getData(), 0, imgData2.getLength());
                }
                if ((imgData2 = ResourceCache.load((byte) 14, "10011.png")) != null) {
                    this.centerImage = Image.createImage(imgData2.getData(), 0, imgData2.getLength());
                }
                String leftScene2 = null;
                String rightScene2 = null;
                // Side 1 loads 1002 as the first marker at row 0 and 2002 as the second at row 1;
                // any other side swaps both the names and the positions.
                if (this.side == 1) {
                    leftScene2 = "1002";
                    rightScene2 = "2002";
                    this.arrowX = this.positions[0][0];
                    this.arrowY = this.positions[0][1];
                    this.rightArrowX = this.positions[1][0];
                    this.rightArrowY = this.positions[1][1];
                } else {
                    leftScene2 = "2002";
                    rightScene2 = "1002";
                    this.arrowX = this.positions[1][0];
                    this.arrowY = this.positions[1][1];
                    this.rightArrowX = this.positions[0][0];
                    this.rightArrowY = this.positions[0][1];
                }
                // A null load leaves the field as it was, so an image from an earlier pass can
                // still be drawn.
                imgData2 = ResourceCache.load((byte) 14, String.valueOf(leftScene2) + AssetTypes.EXTENSIONS[0]);
                if (imgData2 != null) {
                    this.arrowImage = Image.createImage(imgData2.getData(), 0, imgData2.getLength());
                }
                if ((imgData2 = ResourceCache.load((byte) 14, String.valueOf(rightScene2) + AssetTypes.EXTENSIONS[0])) != null) {
                    this.rightArrowImage = Image.createImage(imgData2.getData(), 0, imgData2.getLength());
                }
                // Starts fully covered at 255 so the scene fades in from black.
                this.fadeAlpha = 255;
                this.frameCounter = 0;
                this.fading = true;
                this.fadeDirection = 0;
                // The text box is fetched only here, so state 0 must be entered before states 1, 3
                // and 5, which use it.
                this.textBox = HintOverlay.getInstance();
                this.textBox.show(this.text, 8, 148, GameConfig.screenWidth - 16, 130);
                this.step = 0;
                break;
            }
            case 2: {
                // States 2, 8 and 7 each put one key text into the shared message box; onKey
                // chains them 2, 8, 7 and then pops.
                MessageBox.getInstance().setOkMessage(this.backKey);
                break;
            }
            case 7: {
                MessageBox.getInstance().setOkMessage(this.skipKey);
                break;
            }
            case 4: {
                // Releases the images and text before reading fresh data; init sets state 0, so
                // state 4 is written back afterwards.
                this.leftImage = null;
                this.centerImage = null;
                this.arrowImage = null;
                this.rightArrowImage = null;
                this.bgImage = null;
                this.text = null;
                this.textLines = null;
                this.altText = null;
                CombatFormula data = MessageRouter.getChannelHandler().getCombatData();
                this.init(data.type, data.name, data.lines, data.description, data.extraText1, data.extraText2, data.extraText3);
                this.state = 4;
                MessageRouter.getChannelHandler().resetSession();
                break;
            }
            case 8: {
                MessageBox.getInstance().setOkMessage(this.nextKey);
                break;
            }
            case 5: {
                // The previous first marker becomes the header image, leftImage gets the new
                // background, and arrowImage gets the new marker at row 2 or 3.
                this.bgImage = null;
                this.rightArrowImage = null;
                this.textLines = null;
                this.centerImage = this.arrowImage;
                String leftScene2 = null;
                String rightScene2 = null;
                if (this.side == 1) {
                    leftScene2 = "1001";
                    rightScene2 = "1004";
                    this.arrowX = this.positions[2][0];
                    this.arrowY = this.positions[2][1];
                } else {
                    leftScene2 = "2001";
                    rightScene2 = "2004";
                    this.arrowX = this.positions[3][0];
                    this.arrowY = this.positions[3][1];
                }
                ImageData imgData2 = ResourceCache.load((byte) 14, String.valueOf(leftScene2) + AssetTypes.EXTENSIONS[0]);
                if (imgData2 != null) {
                    this.leftImage = Image.createImage(imgData2.getData(), 0, imgData2.getLength());
                }
                if ((imgData2 = ResourceCache.load((byte) 14, String.valueOf(rightScene2) + AssetTypes.EXTENSIONS[0])) != null) {
                    this.arrowImage = Image.createImage(imgData2.getData(), 0, imgData2.getLength());
                }
                this.blink = false;
                this.fading = true;
                this.step = 0;
                this.fadeDirection = 0;
                this.fadeAlpha = 255;
                // The last phase shows altText, the description from the combat data.
                this.textBox.show(this.altText, 8, 148, GameConfig.screenWidth - 16, 130);
                break;
            }
            case 6: {
                // Registers itself as listener before entering, so the world map can call back
                // into this screen.
                GameStateManager.getInstance().setShowWorld(true);
                this.subScene = WorldMapScreen.getInstance();
                this.subScene.setListener(this);
                this.subScene.onEnter();
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void setState(byte state) {
        // The order matters, because onEnter reads the new state to decide what to load.
        this.state = state;
        this.onEnter();
    }

    // Steps the fade towards 0 or fadeTarget; returns true while the fade is still running.
    private boolean updateFade() {
        // From 153 downward this takes 77 calls (1 steps to -1 and is clamped to 0); from 0 up to
        // 255 it takes 128 calls (254 steps to 256 and is clamped).
        if (this.fading) {
            if (this.fadeDirection == 0) {
                this.fadeAlpha = (short)(this.fadeAlpha - 2);
                if (this.fadeAlpha <= 0) {
                    this.fadeAlpha = 0;
                    this.fading = false;
                }
            } else {
                this.fadeAlpha = (short)(this.fadeAlpha + 2);
                if (this.fadeAlpha >= this.fadeTarget) {
                    this.fadeAlpha = this.fadeTarget;
                    this.fading = false;
                }
            }
        }
        return this.fading;
    }

    @Override
    public final void onExit() {
        // Leaving by this path routes into the world map through state 6.
        this.setState((byte) 6);
    }

    @Override
    public final void pop() {
        super.pop();
        SplashScreen.instance = null;
    }

    @Override
    public final void onKey(int key) {
        switch (this.state) {
            case 2: {
                KeyResult result = MessageBox.getInstance().handleKey2(key);
                if (result.code == 1) {
                    this.setState((byte) 8);
                }
                break;
            }
            case 8: {
                KeyResult result = MessageBox.getInstance().handleKey2(key);
                if (result.code == 1) {
                    this.setState((byte) 7);
                }
                break;
            }
            case 7: {
                KeyResult result = MessageBox.getInstance().handleKey2(key);
                if (result.code == 1) {
                    this.pop();
                }
                break;
            }
        }
        // Key code 22 is checked after the switch; below 4 (states 0 to 3) it starts a fade up to
        // 255 that update finishes, and in state 6 it forwards the key and then releases the world
        // map.
        if (key == 22) {
            if (this.state < 4) {
                this.pendingExit = true;
                this.fadeDirection = 1;
                this.fadeTarget = 255;
                this.fading = true;
            } else if (this.state == 6) {
                this.subScene.onKey(key);
                WorldMapScreen.release();
            }
        }
    }

    private void drawBottomBar(Graphics g) {
        // Draws a panel at alpha 153 from y 145 to the bottom, then lets the text box paint its
        // text over it.
        ScreenPainter.drawBorderedRect(g, 0, 145, GameConfig.screenWidth, 136, 0, 153);
        this.textBox.paint(g);
    }

    @Override
    public final void render(Graphics g) {
        switch (this.state) {
            case 1: {
                this.drawBackground(g, this.bgImage, this.fadeAlpha);
                // Steps 0 to 3 draw the first marker and steps 4 to 7 the second; the text panel
                // appears only while text is waiting, at step 3 or 7.
                if (this.step < 4) {
                    if (this.blink) {
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the position is the
                        // image's top-left corner.
                        g.drawImage(this.arrowImage, this.arrowX, this.arrowY, 20);
                    }
                    if (this.step == 3) {
                        this.drawBottomBar(g);
                    }
                    break;
                }
                if (this.blink) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.drawImage(this.rightArrowImage, this.rightArrowX, this.rightArrowY, 20);
                }
                if (this.step == 7) {
                    this.drawBottomBar(g);
                }
                break;
            }
            case 0: {
                this.drawBackground(g, this.bgImage, this.fadeAlpha);
                break;
            }
            case 4: {
            	// State 4 clears to black and shows a wait bar.
            	clearScreen(g);
            	ScreenPainter.drawWaitBarLeft(g);
                break;
            }
            case 3: {
                this.drawBackground(g, this.bgImage, this.fadeAlpha);
                this.drawBottomBar(g);
                break;
            }
            case 5: {
                this.drawBackground(g, this.leftImage, this.fadeAlpha);
                if (this.blink) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.drawImage(this.arrowImage, this.arrowX, this.arrowY, 20);
                }
                if (this.step == 3) {
                    this.drawBottomBar(g);
                }
                break;
            }
            case 6: {
                this.subScene.render(g);
                break;
            }
            // States 2, 7 and 8 share one drawing path, the message box.
            case 2: 
            case 7: 
            case 8: {
                MessageBox.getInstance().draw(g);
            }
        }
        // Drawn after the scene, so the strip at y 284 and its centered hint (anchor 17, TOP |
        // HCENTER) stay on top in states 0 to 3.
        if (this.state < 4) {
            g.setColor(3285309);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.fillRect(0, 284, GameConfig.screenWidth, FontMetrics.lineHeight + 4);
            g.setColor(0xFFFFFF);
            g.drawString("\u6309\u53f3\u8f6f\u952e\u7565\u8fc7", GameConfig.screenWidth / 2, 286, 17);
        }
        // Drawn last, so the skip fade covers the hint strip as well.
        if (this.pendingExit) {
            ScreenPainter.fillTiledRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0, this.fadeAlpha);
        }
    }

    private static void clearScreen(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    private void drawBackground(Graphics g, Image bg, int alpha) {
        // Drawing order: black clear, background at y 35, header frame, header image centered, and
        // last the overlay at the given alpha over the whole screen.
        SplashScreen.clearScreen(g);
        g.drawImage(bg, 0, 35, 20);
        ScreenPainter.drawBorderedRect(g, 55, 2, 130, 31, 3285309, 255);
        g.drawImage(this.centerImage, GameConfig.screenWidth / 2, 10, 17);
        ScreenPainter.fillTiledRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0, alpha);
    }
}
