/*
 * Screen for changing the player's profession to one of two higher jobs. onEnter sends request
 * 114, and the screen waits in state 100 until the resource handler has the job names, tips and
 * cost; it then lays out the panel and moves to state 101 for choosing. Confirming opens a message
 * box in state 104. Accepting sends request 116 with the NPC's position and the chosen job's
 * weight, then waits in state 106 for the reply. The hasTag flags on the shared handler are
 * cleared before each request and checked in update, so they act as reply-arrived signals.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class JobChangeScreen extends Screen {

    /**
     * Shared resource handler that both sends the requests and holds the reply fields that update
     * reads.
     */
    private UnitCommand data;
    private byte selected;
    private String[] jobNames;
    private String[] jobTips;
    private HintOverlay selector;
    private PopupFrame panel;
    private MarkupText description;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int listX;
    private int listY;
    private int listWidth;
    private int infoY;
    private int infoHeight;
    private int rowHeight;
    private int gap;
    private int dialogX;
    private int dialogY;
    private int dialogWidth;
    private int dialogHeight;
    private StringBuffer infoText;
    /**
     * Set when the confirmation box opens. While it is true, render skips the selection frame and
     * passes the flag on to the dialog icon drawing.
     */
    private boolean confirming;

    public JobChangeScreen() {
        selected = 0;
        data = MessageRouter.getResourceHandler();
    }

    public final void onEnter() {
        BasePacket basePacket = data;
        NetMessage message = new NetMessage();
        message.setId(114);
        basePacket.writeTo(message);
        // Cleared after sending, so update only goes on once a reply to this request has set it
        // again.
        data.hasTagTotal = false;
        state = 100;
    }

    public final void onKey(int key) {
        KeyResult result;
        switch (state) {
            case 101:
                switch (key) {
                    case 0:
                    case 2:
                    default:
                        return;
                    case 1:
                        // There are only two entries, so key 1 moves from the first to the second
                        // and key 3 moves back. A press at either end does nothing, and the tip
                        // area is refilled only when the selection really changes.
                        if (selected == 0) {
                            selected = 1;
                            selector.showWrapped(jobTips[selected], panelX + 5, infoY + 2, panelWidth - 8, infoHeight - 6, true);
                        }
                        break;
                    case 3:
                        if (selected == 1) {
                            selected = 0;
                            selector.showWrapped(jobTips[selected], panelX + 5, infoY + 2, panelWidth - 8, infoHeight - 6, true);
                        }
                        break;
                    case 5:
                    case 21:
                        StringBuffer buffer2;
                        (buffer2 = new StringBuffer()).append("确定要转职到更高阶的").append(jobNames[selected]).append("吗?一旦转职就不能反悔了.");
                        // The confirmation prompt names the chosen job, and the box takes over key
                        // handling in state 104.
                        MessageBox.getAltInstance().setArrowMessage(buffer2.toString());
                        state = 104;
                        confirming = true;
                        break;
                    case 22:
                        // confirming can still be set here after a reply has sent the screen back
                        // to 101. In that case the first press only clears it, and the next press
                        // pops the screen.
                        if (confirming) {
                            confirming = false;
                        } else {
                            pop();
                        }
                        break;
                }
                break;
            case 104:
                // Result code 0 accepts and code 1 cancels back to choosing; any other code keeps
                // the box open.
                if ((result = MessageBox.getAltInstance().handleKey2(key)).code == 0) {
                    if (confirming) {
                        // Cleared before sending, so state 106 waits for the reply to this change
                        // request.
                        data.hasTagDesc = false;
                        final BasePacket data = this.data;
                        final short x = JobChangeScreen.context.getX();
                        final short y = JobChangeScreen.context.getY();
                        // The selected index picks the matching weight, so tagWeights needs at
                        // least two entries, like the name and tip arrays.
                        final byte b = this.data.tagWeights[this.selected];
                        final short n = y;
                        final short n2 = x;
                        final BasePacket basePacket2 = data;
                        final NetMessage netMessage = new NetMessage();
                        netMessage.setId(116);
                        // Payload order is the NPC's x, then its y, then the job weight byte.
                        netMessage.writeShort(n2);
                        netMessage.writeShort(n);
                        netMessage.writeByte(b);
                        basePacket2.writeTo(netMessage);
                        state = 106;
                        break;
                    }
                    break;
                }
                if (result.code == 1) {
                    confirming = false;
                    state = 101;
                    break;
                }
                break;
        }
    }

    public final void update() {
        StringBuffer buffer;
        switch (state) {
            case 100:
                if (data.hasTagTotal) {
                    data.hasTagTotal = false;
                    panel = new PopupFrame();
                    panel.setSingleComponent(new SpriteFrame(UiAssets.getCaption(), 62));
                    jobNames = data.tagNames;
                    jobTips = data.tagAliases;
                    panelX = panel.boxX + 8;
                    panelY = panel.boxY + 10;
                    panelWidth = panel.boxWidth - 16;
                    (buffer = new StringBuffer()).append("你的职业是").append(Unit.professionName(GameWorld.getInstance().getPlayer().getProfile().profession)).append(",可转为以下职业:");
                    description = MarkupText.create(buffer.toString(), FontMetrics.font, panelWidth);
                    // The two-row list starts just below the wrapped description; with lineHeight
                    // 16 and a two-line description it begins 32 pixels under panelY.
                    listY = panelY + description.getLineCount() * FontMetrics.lineHeight;
                    gap = 4;
                    // The width comes only from the first job name plus 18 pixels of padding, and
                    // the list is centred on the screen's half width.
                    listWidth = FontMetrics.stringWidth(jobNames[0], FontMetrics.font) + 18;
                    listX = GameConfig.halfWidth - listWidth / 2;
                    rowHeight = FontMetrics.lineHeight + 4;
                    dialogWidth = 33;
                    dialogHeight = 16;
                    // Shifting left by one doubles the row pitch for the two rows: with gap 4 and
                    // rowHeight 20, the info area starts 48 pixels under listY.
                    infoY = listY + ((gap + rowHeight) << 1);
                    // The info area takes what is left of the panel box after one text line, the
                    // dialog box and a gap, so a longer description makes it smaller.
                    infoHeight = panel.boxY + panel.boxHeight - infoY - FontMetrics.lineHeight - dialogHeight - gap;
                    dialogX = GameConfig.halfWidth - dialogWidth / 2;
                    dialogY = infoY + infoHeight + gap;
                    selector = new HintOverlay();
                    selector.showWrapped(jobTips[selected], panelX + 5, infoY + 2, panelWidth - 8, infoHeight - 6, true);
                    infoText = new StringBuffer();
                    infoText.append("转职需要").append(data.tagTotal).append("金币");
                    StringBuffer buffer3;
                    (buffer3 = new StringBuffer()).append("按").append(GameConfig.directionKeyLabel).append("选择,").append(GameConfig.leftSoftKeyLabel).append("或").append(GameConfig.centerKeyLabel);
                    buffer3.append("确定.");
                    ScreenPainter.showMessage(buffer3.toString());
                    state = 101;
                    break;
                }
                break;
            case 106:
                if (data.hasTagDesc) {
                    data.hasTagDesc = false;
                    // When hasTagLink is false, tagLink is shown in a message screen and the
                    // choice list comes back.
                    if (!data.hasTagLink) {
                        state = 101;
                        push(new MessageScreen(data.tagLink, '\0'));
                        break;
                    }
                    // the success's text among the system messages of the map it goes back to
                    ChatManager.getInstance().addMessage(data.tagLink);
                    // the player, held inactive while the NPC's menu was open, is let go with it
                    GameWorld.getInstance().getPlayer().setActive(true);
                    GameWorld.getInstance().getPlayer().setVisible(true);
                    BattleState.getInstance().reset();
                    break;
                }
                break;
        }
    }

    public final void render(Graphics graphics) {
        switch (state) {
            case 100:
                ScreenPainter.drawWaitBarLeft(graphics);
                break;
            case 101:
            case 104:
            case 106:
                panel.paintFrame(graphics, false);
                for (byte index = 0; index < 2; index++) {
                    // Each row's fill and text colours depend on whether that row is the selected
                    // one.
                    Painter.fillRect(graphics, listX, listY + index * (gap + rowHeight), listWidth, rowHeight, selected != index ? 1447973 : 6311019);
                    UiAssets.drawPanel(graphics, listX - 2, listY + index * (gap + rowHeight), listWidth + 4, rowHeight);
                    Painter.drawText(graphics, jobNames[index], listX + 9, listY + index * (gap + rowHeight) + 2, 20, selected != index ? 7982541 : 16761125);
                }
                graphics.setColor(0);
                graphics.fillRect(panelX, listY + rowHeight + 1, panelWidth, 2);
                description.drawAll(graphics, panelX, panelY, FontMetrics.lineHeight, 16777215);
                if (!confirming) {
                    UiAssets.drawItemsBox(graphics, listX, listY + selected * (gap + rowHeight) + 1, listWidth, rowHeight - 2);
                }
                ScreenPainter.fillTiledRect(graphics, panelX, infoY, panelWidth, infoHeight, 3219516, 204);
                selector.paint(graphics, false);
                ScreenPainter.drawMessage(graphics);
                Painter.fillRect(graphics, dialogX, dialogY, dialogWidth, dialogHeight, 1447973);
                UiAssets.drawPanel(graphics, dialogX - 2, dialogY - 2, dialogWidth + 4, dialogHeight + 4);
                CellRenderer.getInstance().draw(graphics, (byte) -43, confirming, dialogX + 4, dialogY + 2);
                Painter.drawText(graphics, infoText.toString(), GameConfig.halfWidth, dialogY + dialogHeight, 17, 16774663);
                // The wait bar in state 106 and the confirmation box in state 104 are drawn over
                // the finished panel, so they must stay after it.
                if (state == 106) {
                    ScreenPainter.drawWaitBarLeft(graphics);
                }
                if (state == 104) {
                    MessageBox.getAltInstance().draw(graphics);
                    return;
                }
                break;
            case 107:
                MessageBox.getAltInstance().draw(graphics);
                break;
        }
    }
}
