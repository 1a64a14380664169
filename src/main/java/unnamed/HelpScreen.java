/*
 * Shows a help tree fetched from the server and looks up single entries on demand. onEnter shows
 * the key hint, builds a TreeView that paints its nodes through renderNode, registers it with the
 * channel handler and sends message 32. update then waits in state 100 for the handler's loaded
 * flag, after which keys reach the tree in state 101. Picking a node with marker 0 sends message
 * 546 and waits in 106 for replyReceived; the reply fills a message box shown in 103, and closing
 * that box returns to 101. Marker 2 pushes the world map instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends Screen implements NodeRenderer
{
    /**
     * render and onKey use it without a check, so onEnter must run before them.
     */
    private TreeView listView;
    
    public final void update() {
        if (this.state == 100) {
            if (MessageRouter.getChannelHandler().loaded) {
                // Clearing the flag consumes the event, so the move to 101 happens once per load.
                MessageRouter.getChannelHandler().loaded = false;
                this.state = 101;
            }
        }
        else {
            if (this.state == 106 && MessageRouter.getChannelHandler().replyReceived) {
                MessageRouter.getChannelHandler().replyReceived = false;
                // Only codes 0 and 1 leave state 106; with any other code the wait bar stays, and
                // onKey takes no keys in 106.
                final byte replyCode = MessageRouter.getChannelHandler().stateA;
                final StringBuffer sb2;
                final StringBuffer sb = sb2 = new StringBuffer();
                if (replyCode == 0) {
                    sb2.append(MessageRouter.getChannelHandler().nameA);
                    // nameA and nameB are joined by the /m marker, the same one the shop screens
                    // put between message segments.
                    sb.append("/m");
                    sb.append(MessageRouter.getChannelHandler().nameB);
                    MessageBox.getInstance().setMessageWithStyle(sb.toString(), (byte)1);
                    this.state = 103;
                }
                else if (replyCode == 1) {
                    sb2.append("不存在此标题的内容");
                    MessageBox.getInstance().setMessageWithStyle(sb.toString(), (byte)1);
                    this.state = 103;
                }
            }
        }
    }
    
    public final void onEnter() {
        GameStateManager.getInstance().setBusy(true);
        final StringBuffer sb2;
        final StringBuffer sb = sb2 = new StringBuffer();
        sb2.append(GameConfig.upDownKeyLabel).append("移动光标;");
        sb.append(GameConfig.leftSoftKeyLabel).append("或").append(GameConfig.centerKeyLabel).append("展开/收回选项;");
        sb.append(GameConfig.rightSoftKeyLabel).append("返回");
        ScreenPainter.showMessage(sb.toString());
        (this.listView = new TreeView(FontMetrics.lineHeight + 4)).setRenderer(this);
        // The listener is set and loaded is cleared before the request is written, so update
        // reacts only to a load that follows this request.
        MessageRouter.getChannelHandler().listener = this.listView;
        MessageRouter.getChannelHandler().loaded = false;
        final BasePacket channelHandler = MessageRouter.getChannelHandler();
        final NetMessage netMessage = new NetMessage();
        netMessage.setId(32);
        channelHandler.writeTo(netMessage);
        this.state = 100;
    }
    
    public final void onKey(final int n) {
        if (this.state == 101) {
            KeyResult keyResult;
            // Code 1 leaves the screen and code 0 acts on the selected node; any other code does
            // nothing here.
            if ((keyResult = this.listView.handleKey2(n)).code == 1) {
                this.pop();
            }
            else if (keyResult.code == 0) {
                TreeNode selected;
                // Marker values other than 0 and 2 do nothing here.
                if ((selected = this.listView.findSelected()).getMarker() == 0) {
                    // replyReceived is cleared before sending, so update reacts only to the answer
                    // to this request.
                    MessageRouter.getChannelHandler().replyReceived = false;
                    final BasePacket channelHandler = MessageRouter.getChannelHandler();
                    final int index = selected.getIndex();
                    final NetMessage netMessage = new NetMessage();
                    netMessage.setId(546);
                    // A 4-byte payload holding the node index.
                    netMessage.setPayload(new byte[4]);
                    netMessage.writeInt(index);
                    channelHandler.writeTo(netMessage);
                    this.state = 106;
                }
                else if (selected.getMarker() == 2) {
                    GameStateManager.overlayHidden = true;
                    this.push(WorldMapScreen.getInstance());
                }
            }
        }
        else if (this.state == 103) {
            final KeyResult keyResult2;
            if ((keyResult2 = MessageBox.getInstance().handleKey2(n)).code == 1) {
                this.state = 101;
            }
        }
    }
    
    public final void render(final Graphics graphics) {
        ScreenPainter.drawBackdrop(graphics, 0);
        this.listView.drawFrame(graphics);
        ScreenPainter.drawItem(graphics, CellRenderer.getInstance().getRow((byte)32, true));
        this.listView.draw(graphics);
        ScreenPainter.drawMessage(graphics);
        // The wait bar shows while either request is outstanding, and the message box is drawn
        // last so it covers the tree in state 103.
        if (this.state == 100 || this.state == 106) {
            ScreenPainter.drawWaitBarLeft(graphics);
        }
        if (this.state == 103) {
            MessageBox.getInstance().draw(graphics);
        }
    }
    
    /**
     * Painting callback installed in onEnter; when b is true the node also gets a panel and a
     * different text colour.
     */
    public final void renderNode(final Graphics graphics, final int x, final int y, final boolean b, final TreeNode treeNode) {
        final int width;
        final int n = width = FontMetrics.stringWidth(treeNode.getText(), graphics.getFont()) + 6;
        final int n2;
        final int height = n2 = this.listView.getRowHeight() - 2;
        Painter.resetClip(graphics);
        graphics.setColor(3285309);
        // Two overlapping rectangles leave the four corner pixels unfilled. With width 50 and
        // height 14, one covers x..x+49 over rows y+1..y+12 and the other x+1..x+48 over rows
        // y..y+13.
        graphics.fillRect(x, y + 1, width, n2 - 2);
        graphics.fillRect(x + 1, y, n - 2, height);
        // The clip is widened to the whole screen so the highlight panel, one pixel larger on
        // every side, is not cut off.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (b) {
            UiAssets.drawPanel(graphics, x - 1, y - 1, width + 2, height + 2);
            graphics.setColor(16630627);
        }
        else {
            graphics.setColor(16777215);
        }
        Painter.resetClip(graphics);
        // Anchor 20 is TOP|LEFT; the text sits 4 px in and 1 px down from the node's corner.
        graphics.drawString(treeNode.getText(), x + 4, y + 1, 20);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
}
