/*
 * Draws the game's menu screens on a MIDP Graphics: tinted translucent backdrops, panels framed
 * from the box sprite sheet, bitmap-digit numbers, a paged tab bar, a row of item slots with a
 * pulsing selection, a wait banner and text boxes. All state is static and shared. pageIndex and
 * pageData drive drawTabBar and handlePageCommand, while selectedIndex and itemCount drive the
 * item rows and handleItemCommand, so loadPages or setItemCount must run before the matching draw
 * or key handler. The key handlers only move an index and return a KeyResult, leaving the redraw
 * to the caller. Many draw methods reset the clip to the full screen on exit, because tiled fills
 * and sprite draws narrow it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenPainter {

    /**
     * Scratch buffer for the digits of the number being drawn, least significant first. It is
     * shared by drawNumber and drawNumberRtl, and its ten slots hold every decimal digit of a
     * non-negative int.
     */
    private static int[] digitValues = new int[10];

    /**
     * Index of the current tab. It stays -1 until loadPages sets it to 0; being a byte, it holds
     * at most 127 tabs.
     */
    private static byte pageIndex = -1;

    /**
     * A 16x16 block of ARGB pixels, created on first use and reused by fillTiledRect. It is
     * refilled only when the alpha and color pair changes.
     */
    private static int[] tileColors;

    private static TitleBar messageBox = new TitleBar();

    private static TitleBar popupBox = new TitleBar(true);

    private static byte selectedIndex = -1;

    private static int itemCount;

    /**
     * Counts 0..3 and advances on each draw of the highlighted slot. Values 0 and 1 draw the
     * corners at full size, and 2 and 3 draw them inset by a pixel, so the highlight pulses every
     * two draws.
     */
    private static byte blinkPhase;

    /**
     * Counts 0..31. The number of dots is (dotPhase >> 2) % 4, so each count lasts four draws and
     * the cycle 0,1,2,3 dots runs twice per wrap.
     */
    private static int dotPhase = 0;

    /**
     * One byte per tab, handed to CellRenderer for that tab's cell; its length sets how many tabs
     * are drawn and how far paging may go.
     */
    private static byte[] pageData = null;

    /**
     * Built on the first drawStartHint call and reused after that, so the key labels are read only
     * once.
     */
    private static HintOverlay hintText;

    /**
     * Draws the translucent backdrop, then the style-4 panel from y=15 down, which leaves the top
     * strip free for tabs.
     */
    public static void drawScreen(Graphics g, int colorIndex) {
        drawBackdrop(g, colorIndex);
        drawHeaderFrame(g);
    }

    public static void drawBackdrop(Graphics g, int colorIndex) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int tint;
        // Color 2 and color 0 have their own tints, and any other value gets the third. Alpha 0xbf
        // lets about three quarters of the tint cover what lies beneath.
        if (colorIndex == 2)
            tint = 0x1a201e;
        else if (colorIndex == 0)
            tint = 0x604c6b;
        else
            tint = 0x232d28;
        fillTiledRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, tint, 0xbf);
    }

    private static void drawHeaderFrame(Graphics g) {
        drawPanelStyle(g, 0x4, 0, 15, GameConfig.screenWidth, GameConfig.screenHeight - 15);
        // Sprite draws inside drawPanelStyle may narrow the clip, so the full screen is restored
        // here for the next caller.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public static void drawFillScreen(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Alpha 0xff takes the fillRect path in fillTiledRect rather than the tiled drawRGB path.
        fillTiledRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0xAFDDFA, 0xff);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Stamps the text in outlineColor one pixel left, right, up and down, and also on the four
     * diagonals when contrast is non-zero. It then draws the text in textColor on top, which
     * leaves textColor as the current color.
     */
    public static void drawOutlinedString(Graphics g, String text, int contrast, int x, int y, int textColor,
            int outlineColor, int anchor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        if (contrast != 0) {
            g.drawString(text, x - 1, y - 1, anchor);
            g.drawString(text, x + 1, y + 1, anchor);
            g.drawString(text, x + 1, y - 1, anchor);
            g.drawString(text, x - 1, y + 1, anchor);
        }
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    public static void drawOutlinedTextDefault(Graphics g, String text, int contrast, int x, int y, int textColor,
            int outlineColor) {
        drawOutlinedString(g, text, contrast, x, y, textColor, outlineColor,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws left to right and returns the x just past the last glyph, so calls can be chained. For
     * example, -205 fills digitValues with 5,0,2 (digits=3), draws the minus glyph with
     * drawDigitAt, then draws 2, 0 and 5. Styles 6 and 7 cut 5x7 cells from skillNumImage, and
     * style 7 advances only 4 px so neighbours overlap by a column. A negative style is clamped to
     * 0.
     */
    public static int drawNumber(Graphics g, int style, int value, int x, int y) {
        if (style < 0)
            style = 0;
        int digits = 0;
        int num = value < 0 ? -value : value;
        // The loop body runs before the test, so a value of 0 still yields the single digit 0.
        while (true) {
            digitValues[digits++] = num % 10;
            if (num < 10)
                break;
            num /= 10;
        }

        if (value < 0) {
            UiAssets.drawDigitAt(g, style, x, y);
            x += UiAssets.digitCellSize[0];
        }

        for (int i = digits - 1; i >= 0; i--)
            if (style == 6) {
                Painter.drawImage(g, UiAssets.skillNumImage, x, y, digitValues[i] * 5, 0, 5, 7);
                x += 5;
            } else if (style == 7) {
                Painter.drawImage(g, UiAssets.skillNumImage, x, y, digitValues[i] * 5, 0, 5, 7);
                x += 4;
            } else {
                UiAssets.drawDigitFixed(g, style, digitValues[i], x, y);
                x += UiAssets.digitCellSize[0];
            }

        return x;
    }

    /**
     * Right-aligned form of drawNumber. The first, least significant digit is drawn 6 px left of
     * x, then each next digit steps further left, and the minus glyph comes last on the far left.
     * It returns the x left of the final glyph, and style is not clamped here.
     */
    public static int drawNumberRtl(Graphics g, int style, int value, int x, int y) {
        int digits = 0;
        int num = Math.abs(value);
        while (true) {
            digitValues[digits++] = num % 10;
            if (num < 10)
                break;
            num /= 10;
        }

        x -= 6;
        for (int i = 0; i < digits; i++)
            if (style == 6) {
                Painter.drawImage(g, UiAssets.skillNumImage, x, y, digitValues[i] * 5, 0, 5, 7);
                x -= 5;
            } else if (style == 7) {
                Painter.drawImage(g, UiAssets.skillNumImage, x, y, digitValues[i] * 5, 0, 5, 7);
                x -= 4;
            } else {
                UiAssets.drawDigitFixed(g, style, digitValues[i], x, y);
                x -= UiAssets.digitCellSize[0];
            }

        if (value < 0) {
            UiAssets.drawDigitAt(g, style, x, y);
            x -= UiAssets.digitCellSize[0];
        }

        return x;
    }

    /**
     * Draws value1, the glyph drawNumber uses for a minus sign as a separator, then value2, and
     * returns the x after value2.
     */
    public static int drawNumberPair(Graphics g, int style, int value1, int value2, int x, int y) {
        x = drawNumber(g, style, value1, x, y);
        UiAssets.drawDigitAt(g, style, x, y);
        return drawNumber(g, style, value2, x + UiAssets.digitCellSize[0], y);
    }

    /**
     * Draws value1, leaves a 1 px gap, draws the half-width separator, advances 4 px and draws
     * value2, all left to right.
     */
    public static int drawNumberPairRtl(Graphics g, int style, int value1, int value2, int x, int y) {
        x = drawNumber(g, style, value1, x, y);
        x++;
        UiAssets.drawDigitHalf(g, style, x, y);
        x += 4;
        return drawNumber(g, style, value2, x, y);
    }

    /**
     * Pins the separator at x: value1 is right-aligned to end at x, and value2 starts at x+4,
     * whatever the widths of the two numbers. All parts use style 0.
     */
    public static void drawStackedNumbers(Graphics g, int style, int value1, int value2, int x, int y) {
        drawNumberRtl(g, 0, value1, x, y);
        UiAssets.drawDigitHalf(g, 0, x, y);
        x += 4;
        drawNumber(g, 0, value2, x, y);
    }

    /**
     * Both numbers are right-aligned. value2 ends at x, the separator sits just left of it, and
     * value1 ends just left of the separator.
     */
    public static void drawNumberTriplet(Graphics g, int style, int value1, int value2, int x, int y) {
        x = drawNumberRtl(g, 0, value2, x, y);
        x++;
        UiAssets.drawDigitHalf(g, 0, x, y);
        drawNumberRtl(g, 0, value1, x - 1, y);
    }

    /**
     * Draws intPart, a point, a fraction padded to two digits, then a trailing glyph from
     * drawDigitShifted. The point is drawn both as a font "." and as a 1x1 pixel at y+6 in color.
     * For example, 3 with 5 draws "3.05", and 3 with 25 draws "3.25". It returns the x after the
     * trailing glyph.
     */
    public static int drawDecimalNumber(Graphics g, int style, int intPart, int fracPart, int x, int y, int color) {
        x = drawNumber(g, style, intPart, x, y);
        x++;
        // Taking the font's baseline position from y makes the "." sit on the same baseline row as
        // the digits.
        g.drawString(".", x, y - FontMetrics.font.getBaselinePosition(), Graphics.TOP | Graphics.LEFT);
        Painter.fillRect(g, x + 1, y + 6, 1, 1, color);
        x += 4;
        // The leading 0 pads a one-digit fraction, so 5 reads as .05 rather than .5.
        if (fracPart < 10)
            x = drawNumber(g, style, 0, x, y);
        x = drawNumber(g, style, fracPart, x, y);
        x++;
        UiAssets.drawDigitShifted(g, style, x, y);
        x += UiAssets.digitCellSize[0];
        return x;
    }

    /**
     * Draws at fixed rows, with digits at y=235 and parentheses at y=230. First comes
     * intPart.fracPart in style 0 with a white dot, then "(", the small glyph, value2.frac2 in
     * style 2, and ")". It returns the x after ")".
     */
    public static int drawParenthesized(Graphics g, int prefix, int style, int intPart, int fracPart, int value2,
            int frac2, int x, int y, int textColor, int outlineColor) {
        x = drawDecimalNumber(g, 0, intPart, fracPart, x, 235, 0xffffff);
        x++;
        Painter.drawText(g, "(", x, 230, 0xffff);
        x += 4;
        x++;
        x = UiAssets.drawDigitSmall(g, x, 235);
        x = drawDecimalNumber(g, 2, value2, frac2, x, 235, 0xffff);
        x++;
        Painter.drawText(g, ")", x, 230, 0xffff);
        x += 4;
        return x;
    }

    /**
     * Draws both numbers in style 0 at the fixed row y=32, joined by a thin separator that
     * advances 2 px.
     */
    public static int drawCompactNumber(Graphics g, int style, int value1, int value2, int x, int y) {
        x = drawNumber(g, 0, value1, x, 32);
        x++;
        UiAssets.drawDigitThin(g, 0, x, 32);
        x += 2;
        return drawNumber(g, 0, value2, x, 32);
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h, int color) {
        drawBorderedRect(g, x, y, w, h, color, 0xcc);
    }

    /**
     * The fill is inset by one pixel on each side, so the rounded frame drawn after it covers the
     * rectangle's edge.
     */
    public static void drawBorderedRect(Graphics g, int x, int y, int w, int h, int color, int alpha) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(color);
        fillTiledRect(g, x + 1, y + 1, w - 2, h - 2, color, alpha);
        drawRoundFrame(g, x, y, w, h);
    }

    /**
     * Builds a frame from box sprite frames, each a row of x, y, width, height. Frames 1 and 6
     * stretch across the top and bottom, and frames 3 and 4 stretch down the left and right; the
     * edges span between the corners, using frame 0's width and height as the inset. The corner
     * frames 0, 2, 5 and 7 are drawn last, over the edge ends. The anchors 20, 24, 36 and 40 equal
     * Graphics TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT.
     */
    public static void drawRoundFrame(Graphics g, int x, int y, int w, int h) {
        SpriteSheet2 b = UiAssets.newboxSprite;
        short cw = b.frames[0][2];
        short ch = b.frames[0][3];
        b.draw(g, x + cw, y + 1, w - cw * 2, b.frames[1][3], 1);
        b.draw(g, x + cw, y + h - b.frames[6][3] - 1, w - cw * 2, b.frames[6][3], 6);
        b.draw(g, x + 1, y + ch, b.frames[3][2], h - ch * 2, 3);
        b.draw(g, x + w - b.frames[4][2] - 1, y + ch, b.frames[4][2], h - ch * 2, 4);
        b.draw(g, x, y, w, h, 0, 20);
        b.draw(g, x, y, w, h, 2, 24);
        b.draw(g, x, y, w, h, 5, 36);
        b.draw(g, x, y, w, h, 7, 40);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Tabs sit 39 px apart from x=4. A first pass draws each tab's dark body and cap frames, then
     * the header panel is drawn over them. A second pass adds the selected-tab highlight (frame
     * 52) and every cell, so the panel border never covers them. showIndex takes effect only on
     * the selected tab.
     */
    public static void drawTabBar(Graphics g, boolean showIndex) {
        drawBackdrop(g, 0);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        SpriteSheet2 b = UiAssets.newboxSprite;
        for (int i = 0; i < pageData.length; i++) {
            Painter.fillRect(g, 4 + i * 39 + 3, 2, 31, 16, 0);
            if (i == 0)
                b.draw(g, 4 + i * 39, 1, 30);
            // A tab that has a neighbour gets the divider frame 31 at +33, and the last tab gets
            // the closing frame 33 at +32.
            if (i + 1 < pageData.length)
                b.draw(g, 4 + i * 39 + 33, 1, 31);
            else
                b.draw(g, 4 + i * 39 + 32, 1, 33);
            Painter.fillRect(g, 4 + i * 39 + 3, 0, 30, 1, 0);
            Painter.fillRect(g, 4 + i * 39 + 3, 1, 31, 1, 0xdcd9d9);
        }
        drawHeaderFrame(g);
        for (int i = 0; i < pageData.length; i++) {
            if (pageIndex == i)
                b.draw(g, 4 + i * 39 - 4, 0, 52);
            CellRenderer.getInstance().draw(g, pageData[i], pageIndex == i && showIndex, 4 + i * 39 + 5, 2);
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Keeps the caller's array itself and moves to the first tab.
     */
    public static void loadPages(byte[] items) {
        pageIndex = 0;
        pageData = items;
    }

    /**
     * A left key (0) or right key (2) moves pageIndex one tab and returns a result that reports
     * the move. At either end, or while GameStateManager is transitioning, the index stays put and
     * KeyResult(2) is returned. For example, with 3 tabs, key 2 on index 1 sets index 2 and
     * returns KeyResult(0, 99), and key 2 again then returns KeyResult(2).
     */
    public static KeyResult handlePageCommand(int keyCode) {
        if (keyCode == 21 || keyCode == 5)
            return new KeyResult(0, 97);
        if (keyCode == 22)
            return new KeyResult(1);
        if (keyCode == 3)
            return new KeyResult(2);
        if (keyCode == 1)
            return new KeyResult(0, 101);
        if (keyCode == 0) {
            if (GameStateManager.getInstance().transitioning)
                return new KeyResult(2);
            if (pageIndex > 0) {
                pageIndex--;
                return new KeyResult(0, 98);
            }
            return new KeyResult(2);
        }
        if (keyCode == 2) {
            if (GameStateManager.getInstance().transitioning)
                return new KeyResult(2);
            if (pageIndex + 1 < pageData.length) {
                pageIndex++;
                return new KeyResult(0, 99);
            }
            return new KeyResult(2);
        }
        return new KeyResult(2);
    }

    /**
     * Opaque fills use fillRect; any other alpha is painted as 16x16 drawRGB tiles with alpha
     * processing. color is taken as 0xRRGGBB, because any bits above 24 would be OR-ed into the
     * alpha byte.
     */
    public static void fillTiledRect(Graphics g, int x, int y, int w, int h, int color, int alpha) {
        if (alpha == 0xff) {
            g.setClip(x, y, w, h);
            g.setColor(color);
            g.fillRect(x, y, w, h);
        } else {
            // 256 entries form one 16x16 tile with scan length 16.
            if (tileColors == null)
                tileColors = new int[256];
            // Every entry always holds the same value, so checking entry 0 tells whether the
            // cached tile already matches.
            if (tileColors[0] != (alpha << 24 | color)) {
                for (int i = 0; i < tileColors.length; i++)
                    tileColors[i] = alpha << 24 | color;
            }
            g.setClip(x, y, w, h);
            // The clip set above trims the last partial tile on each axis, so widths and heights
            // that are not multiples of 16 still fill exactly the requested rectangle.
            // (Each tile is cut as well, at the rectangle and at the screen's right and bottom edges:
            // MicroEmulator's drawRGB throws past the screen edge.)
            for (int i = 0; i < w; i += 16)
                for (int j = 0; j < h; j += 16)
                    if (x + i < GameConfig.screenWidth && y + j < GameConfig.screenHeight)
                        g.drawRGB(tileColors, 0, 16, x + i, y + j, Math.min(Math.min(16, w - i), GameConfig.screenWidth - x - i),
                                Math.min(Math.min(16, h - j), GameConfig.screenHeight - y - j), true);
        }
    }

    /**
     * Forwards with no offset. The constant false lands in drawItemRowAt's showIndex slot, and
     * this method's showIndex lands in its allGranted slot, so no number labels are drawn through
     * here.
     */
    public static void drawItemRow(Graphics g, SpriteFrame[] granted, SpriteFrame[] current, boolean allGranted, boolean showIndex) {
        drawItemRowAt(g, granted, current, false, showIndex, 0, 0);
    }

    public static void drawItemRowAt(Graphics g, SpriteFrame[] granted, SpriteFrame[] current, boolean showIndex,
            boolean allGranted, int xOff, int yOff) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Places the row at (xOff+6, yOff+24) with slots 45 px apart.
        drawItemRowSpaced(g, granted, current, showIndex, allGranted, xOff + 6, yOff + 24, 45);
    }

    /**
     * Slot i starts at startX + spacing*i and is 19 px tall. A first pass draws the slot
     * backgrounds and frames; a second pass draws the icons centred at cx + (spacing-2)/2. For
     * example, with startX 6 and spacing 45, slot 2 starts at 96 and its icon centre is at 117.
     * The pulsing highlight shows only when allGranted is true.
     */
    public static void drawItemRowSpaced(Graphics g, SpriteFrame[] granted, SpriteFrame[] current, boolean showIndex,
            boolean allGranted, int startX, int y, int spacing) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        SpriteSheet2 b = UiAssets.newboxSprite;
        for (int i = 0; i < itemCount; i++) {
            if (selectedIndex == i && allGranted) {
                Painter.fillRect(g, startX + spacing * i, y, spacing - 1, 19, 0);
                // The pulse advances once per call that draws the highlight, so its speed follows
                // the redraw rate.
                blinkPhase = (byte) ((blinkPhase + 1) % 4);
                if (blinkPhase / 2 == 0)
                    drawCornerPair(g, startX + spacing * i, y, spacing - 1);
                else
                    drawCornerPair(g, startX + spacing * i + 1, y + 1, spacing - 3);
            } else {
                Painter.fillRect(g, startX + spacing * i, y, spacing - 1, 19, 0x222c27);
                b.draw(g, startX + spacing * i, y, 40);
                b.draw(g, startX + spacing * i + spacing - 5, y, 42);
                Painter.drawRect(g, startX + spacing * i, y, spacing - 3, 19, 0xc0b8ac);
            }
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        for (int i = 0; i < itemCount; i++) {
            int cx = startX + i * spacing;
            int w = spacing - 2;
            // The selected slot shows current[i] and the others show granted[i], and a null entry
            // leaves its slot empty. Both arrays need at least itemCount entries.
            if (selectedIndex == i) {
                if (current[i] != null)
                    current[i].draw(g, cx + w / 2, y + 3, Graphics.TOP | Graphics.HCENTER);
                // The label is i+1, drawn at 13 px right of the slot centre, in style 0 when
                // selected and style 1 otherwise.
                if (showIndex)
                    UiAssets.drawNum(g, 0, i + 1, cx + w / 2 + 13, y + 4);
            } else {
                if (granted[i] != null)
                    granted[i].draw(g, cx + w / 2, y + 3, Graphics.TOP | Graphics.HCENTER);
                if (showIndex)
                    UiAssets.drawNum(g, 1, i + 1, cx + w / 2 + 13, y + 4);
            }
        }
    }

    /**
     * Fixed layout: a 31 px strip across the top, with 42x19 slots at y=7 starting from x=9, 45 px
     * apart, and icons centred 21 px into each slot. As in the spaced row, the light fill marks
     * the selection only when allGranted is true.
     */
    public static void drawItemRowCompact(Graphics g, SpriteFrame[] granted, SpriteFrame[] current, boolean allGranted,
            int lastItem, int hitbox) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        Painter.fillRect(g, 0, 0, GameConfig.screenWidth, 31, 0x66a6d8);
        for (int i = 0; i < itemCount; i++) {
            if (selectedIndex == i && allGranted) {
                Painter.fillRect(g, 9 + i * 45, 7, 42, 19, 0xa4e0ed);
                Painter.drawRect(g, 9 + i * 45, 7, 42, 19, 0x8fc8ec);
            } else {
                Painter.fillRect(g, 9 + i * 45, 7, 42, 19, 0x66a6d8);
                Painter.drawRect(g, 9 + i * 45, 7, 42, 19, 0x8fc8ec);
            }
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        for (int i = 0; i < itemCount; i++) {
            int cx = 9 + i * 45;
            if (selectedIndex == i) {
                if (current[i] != null)
                    current[i].draw(g, cx + 21, 12, Graphics.TOP | Graphics.HCENTER);
            } else if (granted[i] != null)
                granted[i].draw(g, cx + 21, 12, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Puts corner frame 38 at the left edge and frame 39 at x+w-5 on the right; shrinking w by 2
     * and shifting by 1 gives the inset pulse step.
     */
    public static void drawCornerPair(Graphics g, int x, int y, int w) {
        SpriteSheet2 b = UiAssets.newboxSprite;
        b.draw(g, x, y, 38);
        b.draw(g, x + w - 5, y, 39);
    }

    /**
     * Resets the selection to the first slot whenever the count changes.
     */
    public static void setItemCount(int count) {
        selectedIndex = 0;
        itemCount = count;
    }

    /**
     * Same left/right stepping as handlePageCommand, but with no transition check and no key-3
     * case. At either end of the range, the selection is kept and KeyResult(2) is returned.
     */
    public static KeyResult handleItemCommand(int keyCode) {
        if (keyCode == 21 || keyCode == 5)
            return new KeyResult(0, 97);
        if (keyCode == 22)
            return new KeyResult(1);
        if (keyCode == 1)
            return new KeyResult(0, 101);
        if (keyCode == 0) {
            if (selectedIndex > 0) {
                selectedIndex--;
                return new KeyResult(0, 98);
            }
        } else if (keyCode == 2) {
            if (selectedIndex + 1 < itemCount) {
                selectedIndex++;
                return new KeyResult(0, 99);
            }
        }
        return new KeyResult(2);
    }

    public static byte getPageIndex() {
        return pageIndex;
    }

    public static void setPageIndex(int page) {
        // The byte cast wraps pages above 127 to negative values.
        pageIndex = (byte) page;
    }

    public static byte getSelectedIndex() {
        return selectedIndex;
    }

    public static void setSelectedIndex(byte index) {
        selectedIndex = index;
    }

    public static void drawWaitBarLeft(Graphics g) {
        // The banner's top comes from half of clipRect.width; the left and selected variants sit
        // 44 px above that point, and the centre variant 2 px above it.
        int y = GameConfig.clipRect.width / 2 - 44;

        drawWaitBar(g, y, false);
    }

    public static void drawWaitBarCenter(Graphics g) {
        int y = GameConfig.clipRect.width / 2 - 2;

        drawWaitBar(g, y, false);
    }

    public static void drawWaitBarSelected(Graphics g) {
        int y = GameConfig.clipRect.width / 2 - 44;

        drawWaitBar(g, y, true);
    }

    /**
     * The box is seven character cells wide, with its left edge 3.5 cells left of screen centre.
     * With charWidth 12, x is centre minus 42 and the width is 84, so the box is centred. Two
     * alternating light and dark line pairs are drawn inside the top and bottom edges, and the
     * label gets 0 to 3 dots.
     */
    private static void drawWaitBar(Graphics g, int y, boolean selected) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        int x = GameConfig.screenWidth / 2 - 3 * FontMetrics.charWidth - (FontMetrics.charWidth >> 1);
        int width = 7 * FontMetrics.charWidth;
        int height = FontMetrics.lineHeight + 14; // 高度
        // Centres one text line inside the box height.
        int textY = y + height / 2 - FontMetrics.lineHeight / 2;

        UiAssets.drawBoxAlpha(g, x, y, width, height, selected ? 0x66a6d8 : 0x3d3346, 255);

        g.setColor(0xffffff);
        // The decorative lines start 2 px inside the box and end 3 px short of its right edge.
        x += 2;
        width -= 5;

        y += 3;
        int y2 = y + height - 6;

        g.setColor(0xbdacd3);
        g.drawLine(x, y, x + width, y);
        g.drawLine(x, y + 2, x + width, y + 2);
        g.drawLine(x, y2 - 1, x + width, y2 - 1);
        g.drawLine(x, y2 - 3, x + width, y2 - 3);

        g.setColor(0x533e73);
        g.drawLine(x, y + 1, x + width, y + 1);
        g.drawLine(x, y + 3, x + width, y + 3);
        g.drawLine(x, y2 - 2, x + width, y2 - 2);
        g.drawLine(x, y2 - 4, x + width, y2 - 4);

        StringBuffer buf = new StringBuffer("请稍候");
        int n = (dotPhase >> 2) % 4;
        dotPhase = (dotPhase + 1) % 32;

        for (byte i = 0; i < n; i++) {
            buf.append(".");
        }

        // The start x is measured from a fixed three-character string rather than from buf, so the
        // label does not move as dots are added.
        drawOutlinedTextDefault(g, buf.toString(), 4, GameConfig.screenWidth / 2 - (FontMetrics.font.stringWidth("请等待") >> 1), textY, 0xc1ffb1, 0x3d82);
    }

    /**
     * Draws a single hint row centred on y=300, 7 px in from the left and clipRect.height-14 wide,
     * over a 0x191d19 fill (1645849 in decimal), then the status bars.
     */
    public static void drawStartHint(Graphics g) {
        int y = 300;
        int height = FontMetrics.lineHeight;

        if (hintText == null) {
            StringBuffer buf = new StringBuffer();
            buf.append("按");
            buf.append(GameConfig.leftSoftKeyLabel);
            buf.append("或");
            buf.append(GameConfig.centerKeyLabel);
            buf.append("开始选择");

            hintText = new HintOverlay();
            hintText.showSingle(buf.toString(), 7, y - height / 2, GameConfig.clipRect.height - 14, height);
        }

        Painter.fillRect(g, 7, y - height / 2, GameConfig.clipRect.height - 14, height, 1645849);
        hintText.paint(g);

        UiAssets.drawStatusBars(g);

        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Only stores the text; drawMessage paints it on later frames.
     */
    public static void showMessage(String message) {
        messageBox.setText(message);
    }

    public static void drawMessage(Graphics g) {
        messageBox.draw(g);

        UiAssets.drawStatusBars(g);

        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public static void showPopup(String message, int e) {
        // The popup text is stored with color index 0 and painted by drawPopup.
        popupBox.setTextColored(message, 0);
    }

    public static void drawPopup(Graphics g, int e) {
        // Paints the popup over a 0x66a6d8 background, then the status bars, then restores the
        // full clip.
        popupBox.drawWithBackground(g, 0x66a6d8);

        UiAssets.drawStatusBars(g);

        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public static void drawItem(Graphics g, SpriteFrame image) {
        // Uses the sprite's region as the source rectangle within its shared image.
        drawImagePanel(g, image.image, image.region.x, image.region.y, image.region.width, image.region.height);
    }

    /**
     * Covers the screen with a style-4 panel, lays an opaque dark band from y=7 to y=34, and
     * centres the source region on that band at (screenWidth/2, 20).
     */
    public static void drawImagePanel(Graphics g, Image image, int x, int y, int width, int height) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawPanelStyle(g, 0x4, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawBorderedRect(g, 3, 7, GameConfig.screenWidth - 6, 27, 0x32213d, 0xff);
        Painter.drawImage(g, image, GameConfig.screenWidth >> 1, 20, x, y, width, height, Graphics.HCENTER | Graphics.VCENTER);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public static void drawSlicedPiece(Graphics graphics, SpriteSheet2 image, int frameIndex) {
        // Each frame row holds the source x, y, width and height, in that order.
        short temp[] = image.frames[frameIndex];
        drawImagePanel(graphics, image.image, temp[0], temp[1], temp[2], temp[3]);
    }

    /**
     * A one-tab form of drawTabBar with tab 0's geometry: body at 7, closing frame 33 at 4+32, and
     * highlight frame 52 at 4-4. The given sprite is drawn in place of the cell.
     */
    public static void drawPieceTitle(Graphics g, SpriteSheet2 image, int frameIndex) {
        drawBackdrop(g, 0);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        SpriteSheet2 b = UiAssets.newboxSprite;
        Painter.fillRect(g, 7, 2, 31, 16, 0);
        b.draw(g, 4, 1, 30);
        b.draw(g, 36, 1, 33);
        Painter.fillRect(g, 7, 0, 30, 1, 0);
        Painter.fillRect(g, 7, 1, 31, 1, 0xdcd9d9);
        drawHeaderFrame(g);
        b.draw(g, 0, 0, 52);
        image.draw(g, 21, 2, 3, 17);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Styles 1 to 5 draw different frames, and any other value draws nothing. Style 1 fills and
     * outlines the rectangle, then puts corners 2 px outside it. Style 2 gives a bevel from two
     * overlapping outlines, style 3 draws corners only, style 4 adds edges inset 8 to 9 px between
     * its corners, and style 5 draws the four edges only.
     */
    public static void drawPanelStyle(Graphics g, int style, int x, int y, int w, int h) {
        if (style == 1) {
            Painter.fillRect(g, x, y, w, h, 0x32213d);
            Painter.drawRect(g, x, y, w, h, 0xa899ad);
            SpriteSheet2 b = UiAssets.newboxSprite;
            b.draw(g, x - 2, y - 2, w + 4, h + 4, 8, 20);
            b.draw(g, x - 2, y - 2, w + 4, h + 4, 9, 24);
            b.draw(g, x - 2, y - 2, w + 4, h + 4, 10, 36);
            b.draw(g, x - 2, y - 2, w + 4, h + 4, 11, 40);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        } else if (style == 2) {
            Painter.fillRect(g, x + 1, y + 1, w - 2, h - 2, 0x191d19);
            Painter.drawRect(g, x + 1, y, w - 2, h, 0x5c5c5c);
            Painter.drawRect(g, x, y + 1, w, h - 2, 0x5c5c5c);
        } else if (style == 3) {
            SpriteSheet2 b = UiAssets.newboxSprite;
            b.draw(g, x, y, w, h, 8, 20);
            b.draw(g, x, y, w + 1, h, 9, 24);
            b.draw(g, x, y, w, h, 10, 36);
            b.draw(g, x, y, w, h, 11, 40);
        } else if (style == 4) {
            SpriteSheet2 b = UiAssets.newboxSprite;
            b.draw(g, x, y, w, h, 44, 20);
            b.draw(g, x, y, w, h, 46, 24);
            b.draw(g, x, y, w, h, 49, 36);
            b.draw(g, x, y, w, h, 51, 40);
            b.draw(g, x, y + 9, 0, h - 17, 47);
            b.draw(g, x + w - 7, y + 9, 0, h - 17, 48);
            b.draw(g, x + 8, y, w - 16, 0, 45);
            b.draw(g, x + 8, y + h - 7, w - 16, 0, 50);
        } else if (style == 5) {
            SpriteSheet2 b = UiAssets.newboxSprite;
            b.draw(g, x, y, w, b.frames[1][3], 1);
            b.draw(g, x, y + h - b.frames[6][3], w, b.frames[6][3], 6);
            b.draw(g, x + 1, y, b.frames[3][2], h, 3);
            b.draw(g, x + w - b.frames[4][2] - 1, y, b.frames[4][2], h, 4);
        }
    }

    public static String localize(String text) {
        // Wraps the text in an item markup tag colored 0xfff607.
        return MarkupText.itemTextTag(0xfff607, text);
    }
}
