/*
 * Lays out and draws a dialog card anchored to the bottom of the screen. The card has a tiled,
 * framed panel across the full width, an optional portrait tab for the sprite, and the name text
 * wrapped to the screen width minus 55. The constructor works out all the geometry once from the
 * screen size, the font height and the number of lines the wrapped name takes. paint and the arrow
 * methods reuse frame and textArea. getTextArea and getLineCount give callers the area left below
 * the name.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 玩家卡片 UI 组件
 * 显示玩家名字、标签和边框
 */
public final class PlayerCard
{
    // === 字段 ===
    private NpcSprite hero;        // 玩家精灵
    private MarkupText label;      // 玩家标签/名字
    private int lineCount;         // 行数
    private int height;            // 高度
    private int padding;           // 内边距
    private Rect frame;            // 边框矩形
    private Rect textArea;         // 文本区域

    // === Accessor ===

    /** 设置标签 */
    public final void setLabel(MarkupText label) { this.label = label; }

    // === 核心方法 ===

    /**
     * 构造函数
     * @param hero 玩家精灵，null 表示不绘制头像框
     * @param name 玩家名字字符串
     * @param fontHeight 字体高度
     * @param lineCount 未使用
     */
    public PlayerCard(NpcSprite hero, String name, int fontHeight, int lineCount)
    {
        int borderWidth = GameConfig.screenWidth;
        // The text is wrapped 55 pixels narrower than the screen, which leaves room for the
        // 30-pixel left inset and margins.
        int textWidth = borderWidth - 55;
        this.hero = hero;
        if (name != null)
        {
            label = MarkupText.create(name, FontMetrics.font, textWidth);
        }
        // A null name counts as zero lines, and label stays null unless setLabel is called later.
        int nameLines = name == null ? 0 : label.getLineCount();
        // The body gets whatever is left of five lines; a name that wraps to 2 lines leaves 3.
        this.lineCount = 5 - nameLines;
        // Example: with fontHeight 16 and 2 name lines, the name block is 37 + 32 = 69 pixels.
        int nameHeight = 37 + nameLines * fontHeight;
        int padding = 50;
        height = nameHeight;
        this.padding = padding;
        frame = new Rect();
        frame.width = borderWidth;
        // Because lineCount is 5 minus nameLines, the frame height always works out to 87 + 5 ×
        // fontHeight whatever the name length; with fontHeight 16 that is 69 + 50 + 48 = 167.
        frame.height = height + padding + this.lineCount * fontHeight;
        frame.x = 0;
        // Anchored so the card's bottom edge meets the bottom of the screen.
        frame.y = GameConfig.screenHeight - frame.height;
        // The body area starts 30 pixels in from the frame's left edge and below the name block,
        // and is lineCount lines tall.
        textArea = new Rect(frame.x + 30, frame.y + height, textWidth, this.lineCount * fontHeight);
    }

    /**
     * 绘制玩家卡片
     */
    public final void paint(Graphics g)
    {
        // The panel begins 15 pixels below the frame top, which leaves the top strip for the
        // portrait tab.
        ScreenPainter.fillTiledRect(g, frame.x, frame.y + 15, frame.width, frame.height - 15, 6311019, 255);
        ScreenPainter.drawPanelStyle(g, 4, frame.x, frame.y + 15, frame.width, frame.height - 15);
        if (hero != null)
        {
            int boxY = frame.y;
            int boxWidth = 66;
            // A sprite name longer than four characters widens the tab from 66 to 76 pixels.
            if (hero.getName().length() > 4)
            {
                boxWidth = 76;
            }
            ScreenPainter.fillTiledRect(g, 27, boxY, boxWidth, 23, 6311019, 255);
            UiAssets.drawPanel(g, 27, boxY, boxWidth, 23);
            UiAssets.newboxSprite.draw(g, 10, boxY - 2, 29);
            UiAssets.drawNewBox(g, 13, boxY + 1, hero.getKindByte());
            Image heroImage;
            if ((heroImage = hero.getSprite().getImage()) != null)
            {
                Painter.drawImage(g, heroImage, 27 + boxWidth / 2 + 2, boxY + 5, 0, 0, heroImage.getWidth(), 14, 17);
            }
        }
        // The inner frame is inset 9 pixels on each side, starts 24 below the top and ends 35
        // above the bottom.
        ScreenPainter.drawFrame(g, frame.x + 9, frame.y + 24, frame.width - 18, frame.height - 24 - 35, 2305320);
        if (label != null)
        {
            // The label is placed above the body area: its top is lineHeight × lines + 5 above
            // textArea.y, so with lineHeight 16 and 2 lines it starts 37 pixels higher.
            int textY = textArea.y - FontMetrics.lineHeight * label.getLineCount() - 5;
            Painter.resetClip(g);
            label.drawAll(g, textArea.x, textY, FontMetrics.lineHeight, 16777215);
            // A one-pixel divider sits 4 pixels above the body area and reaches 3 pixels past it
            // on each side.
            Painter.fillRect(g, textArea.x - 3, textArea.y - 4, textArea.width + 6, 1, 4675662);
        }
    }

    /** 绘制底部提示箭头 */
    public final void drawBottomBar(Graphics g)
    {
        // Centred by subtracting 5 from half the screen width, 3 pixels below the body area's
        // bottom edge.
        UiAssets.drawDirectionArrow(g, 1, GameConfig.halfWidth - 5, textArea.y + textArea.height + 3);
    }

    /** 绘制顶部提示箭头 */
    public final void drawTopBar(Graphics g)
    {
        // Placed 8 pixels above the top of the body area.
        UiAssets.drawDirectionArrow(g, 0, GameConfig.halfWidth - 5, textArea.y - 8);
    }

    /** 获取文本区域 */
    public final Rect getTextArea() { return textArea; }

    /** 获取行数 */
    public final int getLineCount() { return lineCount; }
}
