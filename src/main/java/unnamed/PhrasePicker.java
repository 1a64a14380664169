/*
 * Pop-up panel, centred on screen, where the player picks a chat channel and a phrase about the
 * host item and sends them. show must run first: it stores the host Item2, resets both rows and
 * builds the channel label and the wrapped phrase text. handleInput moves a cursor between the
 * channel row and the phrase row and steps the index of the current row. On confirm it writes one
 * NetMessage through the guild handler, and paint draws both rows with the current one
 * highlighted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PhrasePicker
extends BasePanel2 {
    /**
     * Item whose type id is sent and whose name tag is embedded in the phrase.
     */
    private Item2 host;
    private int posX;
    private int posY;
    private int width;
    private int height;
    /**
     * 0 for the channel row and 1 for the phrase row; handleInput keeps it in that range.
     */
    private int cursorRow;
    /**
     * Index into ChatChannel.secondaryCodes.
     */
    private byte channelIndex;
    private String channelLabel;
    /**
     * Index into the guild handler's row arrays, kept below rowCount.
     */
    private byte langIndex;
    private MarkupText textLines;
    private String hint;
    private String languageLabel = "\u9009\u62e9\u7528\u8bed\uff1a";
    /**
     * Sent as the kind of the outgoing message.
     */
    private byte mode;

    public final void setMode(byte by) {
        this.mode = by;
    }

    public PhrasePicker() {
        this.width = 200;
        this.height = 180;
        // Centred: on a 240-pixel-wide screen, posX is (240 - 200) / 2 = 20.
        this.posX = (GameConfig.screenWidth - this.width) / 2;
        this.posY = (GameConfig.screenHeight - this.height) / 2;
    }

    public final void show(Item2 item2) {
        this.host = item2;
        this.cursorRow = 0;
        this.channelIndex = 0;
        this.updateChannelLabel();
        this.langIndex = 0;
        this.updateTextLines();
        this.hint = "（方向键选择或改变内容）";
    }

    private void updateChannelLabel() {
        StringBuffer stringBuffer;
        (stringBuffer = new StringBuffer()).append("\u9009\u62e9\u9891\u9053\uff1a\u300e");
        stringBuffer.append(ChatChannel.channelName(ChatChannel.secondaryCodes[this.channelIndex]));
        stringBuffer.append("\u300f");
        this.channelLabel = stringBuffer.toString();
    }

    /**
     * The phrase is the player name, a separator, rowNames[langIndex], a tag for the host item and
     * rowLabels[langIndex], wrapped to the inner width of width - 16.
     */
    private void updateTextLines() {
        UpdatePacket updatePacket = MessageRouter.getGuildHandler();
        StringBuffer stringBuffer;
        (stringBuffer = new StringBuffer()).append(GameWorld.getInstance().getPlayer().getProfile().name);
        stringBuffer.append("\uff1a");
        stringBuffer.append(updatePacket.rowNames[this.langIndex]);
        stringBuffer.append(MarkupText.itemTextTag(this.host.getWeaponSlot(), this.host.getName()));
        stringBuffer.append(updatePacket.rowLabels[this.langIndex]);
        this.textLines = MarkupText.create(stringBuffer.toString(), FontMetrics.font, this.width - 16);
    }

    public final KeyResult handleInput(int n) {
        // Keys 21 and 5 go on to sending, and 22 closes with KeyResult(1); any other key adjusts
        // the selection and returns KeyResult(2).
        if (n != 21 && n != 5) {
            if (n == 22) {
                return new KeyResult(1);
            }
            if (n == 3) {
                if (this.cursorRow > 0) {
                    --this.cursorRow;
                }
            } else if (n == 1) {
                // Only steps from row 0 to row 1, so cursorRow never exceeds 1.
                if (this.cursorRow <= 0) {
                    ++this.cursorRow;
                }
            } else if (n == 0) {
                // Keys 0 and 2 step the index of the current row down or up within its bounds and
                // rebuild only the text that changed.
                if (this.cursorRow == 0) {
                    if (this.channelIndex > 0) {
                        --this.channelIndex;
                        this.updateChannelLabel();
                    }
                } else if (this.cursorRow == 1) {
                    if (this.langIndex > 0) {
                        --this.langIndex;
                        this.updateTextLines();
                    }
                }
            } else if (n == 2) {
                if (this.cursorRow == 0) {
                    if (this.channelIndex + 1 < ChatChannel.secondaryCodes.length) {
                        ++this.channelIndex;
                        this.updateChannelLabel();
                    }
                } else if (this.cursorRow == 1) {
                    if (this.langIndex + 1 < MessageRouter.getGuildHandler().rowCount) {
                        ++this.langIndex;
                        this.updateTextLines();
                    }
                }
            }
            return new KeyResult(2);
        }
        // Sends message 18 with the picker mode as kind, the host type id, the channel code and
        // the phrase's kind byte, then returns KeyResult(0).
        UpdatePacket updatePacket = MessageRouter.getGuildHandler();
        byte by = this.mode;
        short s = this.host.getTypeId();
        byte by2 = ChatChannel.secondaryCodes[this.channelIndex];
        byte by3 = updatePacket.rowKinds[this.langIndex];
        BasePacket sender = updatePacket;
        NetMessage netMessage2 = new NetMessage();
        netMessage2.setId(18);
        netMessage2.setKind(by);
        // A 4-byte body: 2 for the short type id and 1 each for channel and phrase level.
        netMessage2.setPayload(new byte[4]);
        netMessage2.writeShort(s);
        netMessage2.writeByte(by2);
        netMessage2.writeByte(by3);
        sender.writeTo(netMessage2);
        return new KeyResult(0);
    }

    @Override
    public final void paint(Graphics graphics) {
        // The frame extends 8 pixels past the content on each side, and the clip is then reset to
        // the full screen.
        ScreenPainter.drawBorderedRect(graphics, this.posX - 8, this.posY - 8, this.width + 16, this.height + 16, 1118481, 255);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Rows start 8 pixels in and span width - 16, which matches the wrap width of textLines.
        int n = this.posX + 8;
        int n2 = this.posY;
        int n3 = this.width - 16;
        int n4 = FontMetrics.lineHeight;
        if (this.cursorRow == 0) {
            graphics.setColor(4473924);
            graphics.fillRect(n, n2, n3, n4);
            ArrowIndicator.getInstance().drawSideArrows(graphics, n, n2 + n4 / 2, n + n3);
        }
        graphics.setColor(16777215);
        graphics.drawString(this.channelLabel, n, n2, 20);
        n2 += n4 + 5;
        graphics.setColor(16777215);
        graphics.drawString(this.languageLabel, n, n2, 20);
        n2 += n4;
        if (this.cursorRow == 1) {
            graphics.setColor(3355443);
            // The phrase highlight covers every wrapped line, and its arrows sit at the vertical
            // middle of that block.
            graphics.fillRect(n, n2, n3, n4 * this.textLines.getLineCount());
            ArrowIndicator.getInstance().drawSideArrows(graphics, n, n2 + n4 * this.textLines.getLineCount() / 2, n + n3);
        }
        this.textLines.drawLines(graphics, n, n2, 0, this.textLines.getLineCount(), n4, 16777215);
        // The hint is centred horizontally 40 pixels above the panel's bottom; the HP and MP bars
        // sit at its bottom-left and bottom-right corners.
        graphics.drawString(this.hint, this.posX + this.width / 2, this.posY + this.height - 40, 17);
        UiAssets.drawHpBar(graphics, this.posX, this.posY + this.height);
        UiAssets.drawMpBar(graphics, this.posX + this.width, this.posY + this.height);
    }

    @Override
    public final void update() {
    }
}
