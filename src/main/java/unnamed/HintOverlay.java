/*
 * Draws a block of marked-up text clipped to a rectangle and shifts it a little on each paint
 * call. Two shared instances exist, each made on first use. Every show method goes through setup,
 * which wraps the text to the width and picks a mode. Mode 0 lays the lines side by side and
 * scrolls them left 2 pixels per paint; mode 1 stacks them and scrolls up 1 pixel per paint.
 * Nothing is drawn until setup has run once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HintOverlay {
    private MarkupText text;
    private byte mode = 0;
    private Rect area;
    private int scrollPos;
    private int color;
    private boolean ready = false;
    /**
     * Set when the text has run past its area or is left to stand still; while it is set, mode 1
     * stops scrolling.
     */
    private boolean overflow;
    private boolean noWrap;
    private static HintOverlay instance;
    private static HintOverlay secondInstance;

    public static HintOverlay getInstance() {
        if (instance == null) {
            instance = new HintOverlay();
        }
        return instance;
    }

    public static HintOverlay getSecondInstance() {
        if (secondInstance == null) {
            secondInstance = new HintOverlay();
        }
        return secondInstance;
    }

    private void setup(String str, int x, int y, int width, int height, byte type, int newColor,
            boolean wrap) {
        text = MarkupText.create(str, FontMetrics.font, width);
        area = new Rect(x, y, width, height);
        mode = type;
        overflow = false;
        noWrap = false;
        // Mode 0 starts a third of the width in from the left, or 1 pixel in and held still when
        // wrap is false.
        if (mode == 0) {
            if (wrap) {
                scrollPos = width / 3;
            } else {
                scrollPos = 1;
                noWrap = true;
            }
        } else if (text.getLineCount() < (FontMetrics.lineHeight + height - 1) / FontMetrics.lineHeight
                && !wrap) {
            overflow = true;
            scrollPos = 3;
        } else {
            scrollPos = height * 2 / 3;
        }
        color = newColor;
        ready = true;
    }

    public final void show(String str, int x, int y, int width, int height) {
        setup(str, x, y, width, height, (byte) 1, 16777215, true);
    }

    public final void showWrapped(String str, int x, int y, int width, int height,
            boolean wrap) {
        setup(str, x, y, width, height, (byte) 1, 16777215, wrap);
    }

    public final void showSingle(String str, int x, int y, int width, int height) {
        setup(str, x, y, width, height, (byte) 0, 16777215, true);
    }

    public final void showBox(String str, int x, int y, int width, int height,
            boolean wrap) {
        setup(str, x, y, 200, 22, (byte) 0, 16777215, false);
    }

    public final void showAt(String str, int colorOverride, int x, int y, int width,
            int height, boolean wrap) {
        setup(str, x, y, width, height, (byte) 0, colorOverride, wrap);
    }

    public final void paint(Graphics g, boolean ticked) {
        if (!ready) {
            return;
        }
        g.setClip(area.x, area.y, area.width, area.height);
        g.setColor(color);
        if (mode == 0) {
            int lineCount = text.getLineCount();
            int x = area.x + scrollPos;
            int y = area.y + (area.height - FontMetrics.lineHeight >> 1);
            int minX = -1;
            int maxX = -1;
            int fits = 1;
            int width;
            // When the whole text is narrower than the area and ticked is true, it is centered and
            // not moved this frame.
            if ((width = text.sumLineWidths()) < area.width && ticked) {
                x = area.x + (area.width - width) / 2;
                fits = 0;
            }
            for (int i = 0; i < lineCount; i++) {
                text.drawLine(g, i, x, y, color);
                if (i == 0) {
                    minX = x;
                }
                x += text.getLineWidth(i);
                maxX = x;
                // Only when the end of the last line reaches the left edge does the scroll restart
                // from the right edge.
                if (x < area.x) {
                    if (i == lineCount - 1) {
                        scrollPos = area.width;
                        overflow = true;
                        break;
                    }
                } else if (x > area.x + area.width) {
                    break;
                }
            }
            if (fits == 0) {
                return;
            }
            if (noWrap) {
                return;
            }
            // If the text now lies wholly inside the area with a wider gap on the right than on
            // the left, scrolling stops and overflow is set.
            int leftGap = minX - (area.x + 2);
            int rightGap = area.x + area.width - 2 - maxX;
            if (leftGap > 0 & rightGap > 0 & leftGap < rightGap) {
                fits = 0;
                overflow = true;
            }
            if (fits == 0) {
                return;
            }
            scrollPos -= 2;
        } else {
            int lineCount = text.getLineCount();
            int x = area.x;
            int y = area.y + scrollPos;
            int lineHeight = FontMetrics.lineHeight;
            // The top 4 pixels are clipped, so lines vanish just below the area's top.
            g.setClip(area.x, area.y + 4, area.width, area.height - 4);
            for (int i = 0; i < lineCount; i++) {
                text.drawLine(g, i, x, y, color);
                y += lineHeight;
            }
            boolean visible = true;
            // Once the bottom of the last line plus half a line is above the area, the text
            // restarts from the bottom edge.
            if (y + lineHeight / 2 < area.y) {
                visible = false;
            }
            if (overflow) {
                return;
            } else if (visible) {
                scrollPos = scrollPos - 1;
                return;
            } else {
                scrollPos = area.height;
            }
        }
    }

    /**
     * Same as paint(g, true), so short mode 0 text is centered.
     */
    public final void paint(Graphics g) {
        paint(g, true);
    }

    public final void setScroll(int value) {
        scrollPos = value;
    }

    public final boolean isOverflow() {
        return overflow;
    }

    public final void setColor(int colorValue) {
        color = 16645816;
    }

    public final void setNoWrap(boolean value) {
        noWrap = value;
    }
}
