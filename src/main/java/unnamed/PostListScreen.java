/*
 * Shows one page of a thread's posts as a scrollable list and lets the player page through it or
 * post a reply. requestPage sends the page request and enters state 100. update waits for the
 * reply flag on the shared RankInfo handler, turns the texts into MarkupText entries and enters
 * state 101, where onKey moves the selection and scrolls. A reply goes through PostForm, whose
 * onClose callback moves to state 106, and a successful reply reloads page 1. Scrolling and
 * heights are counted in text lines, not pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PostListScreen extends Screen implements CloseListener {
    private RankInfo guildData;
    private int guildId;
    private short currentPage;
    /**
     * The page asked for. currentPage takes this value only once the server reply succeeds, so a
     * failed load leaves the shown page number unchanged.
     */
    private short pendingPage;
    private int pageCount;
    private byte visibleRows;
    private byte pageSize;
    private MarkupText firstLine;
    private MarkupText[] pageLines;
    private ArrowIndicator scrollArrows;
    /**
     * Wrap width, leaving 5 pixels of margin on each side to match the x of 5 used in render.
     */
    private int lineWidth;
    private int lineHeight;
    private int totalHeight;
    private int viewHeight;
    /**
     * First visible line, counted across the lines of all entries together.
     */
    private int scrollOffset;
    private int selectedIndex;
    private String title;
    private MessageBox messageBox;
    private byte loadMode; // 0=keep position, 1=show top, 2=show bottom
    private PostForm request;

    public PostListScreen(int guildId2) {
        this.pageSize = 10;
        this.lineWidth = GameConfig.screenWidth - 10;
        this.lineHeight = FontMetrics.lineHeight;
        this.guildId = guildId2;
    }

    public final void onEnter() {
        StringBuffer popupHint = new StringBuffer();
        popupHint.append(MarkupText.itemTextTag(0xFF0000, "\u5de6\u8f6f\u952e"));
        popupHint.append("\u6216");
        popupHint.append(MarkupText.itemTextTag(0xFF0000, "\u4e2d\u95f4\u952e"));
        popupHint.append("\u56de\u5e16,");
        popupHint.append(MarkupText.itemTextTag(0xFF0000, "\u53f3\u8f6f\u952e"));
        popupHint.append("\u9000\u51fa");
        ScreenPainter.showPopup(popupHint.toString(), 0);

        this.scrollArrows = new ArrowIndicator();
        this.messageBox = new MessageBox();
        this.messageBox.selected = true;

        GameStateManager.getInstance().setBusy(true);
        this.guildData = MessageRouter.getFightHandler();
        this.currentPage = 1;
        this.pendingPage = 1;
        requestPage();
    }

    public final void onKey(int keyCode) {
        if (state == 101) {
            if (keyCode == 22) {
                // Back
                pop();
            } else if ((keyCode == 21 || keyCode == 5) && guildData.infoB.threadEntry.isReplyable) {
                // Reply
                PostForm.getInstance().open((byte) 1, guildId, guildData.infoB.threadEntry.replyText, (byte) 0, pageSize);
                // The form is kept so onClose can read its submitted field. Registering this
                // screen as listener makes the form call onClose when it closes.
                request = PostForm.getInstance();
                request.setListener(this);
            } else {
                int offset;
                if (keyCode == 1) {
                    // Scrolling down: offset becomes the first line of the entry below, summed
                    // from the line counts of every entry up to the current one. If that entry
                    // doesn't fit in the rows left below the view top, the view scrolls so its
                    // last line is the bottom row. Example with 10 visible rows, scroll 0 and
                    // entries of 4, 5 and 3 lines: moving from entry 1 gives offset 9, and 10 - 9
                    // = 1 is below 3, so scrollOffset becomes 9 + 3 - 10 = 2.
                    if (selectedIndex < pageLines.length - 1) {
                        offset = 0;
                        for (int i = 0; i < selectedIndex + 1; i++) {
                            int heightAdd = pageLines[i].getLineCount();
                            offset += heightAdd;
                        }
                        selectedIndex++;
                        if (visibleRows + scrollOffset - offset < pageLines[selectedIndex].getLineCount()) {
                            scrollOffset = offset + pageLines[selectedIndex].getLineCount() - visibleRows;
                        }
                    }
                } else if (keyCode == 3) {
                    // Scrolling up: after the move, offset is the line just past the selected
                    // entry. If fewer lines than the entry's line count lie between the view top
                    // and that point, the view scrolls to the entry's first line. Continuing the
                    // example, moving from entry 1 to entry 0 with scroll 2 gives offset 4, and 4
                    // - 2 = 2 is below 4, so scrollOffset becomes 0.
                    if (selectedIndex > 0) {
                        selectedIndex--;
                        offset = 0;
                        for (int i = 0; i < selectedIndex + 1; i++) {
                            int heightAdd = pageLines[i].getLineCount();
                            offset += heightAdd;
                        }
                        if (offset - scrollOffset < pageLines[selectedIndex].getLineCount()) {
                            scrollOffset = offset - pageLines[selectedIndex].getLineCount();
                        }
                    }
                } else if (keyCode == 0) {
                    if (currentPage > 1) {
                        pendingPage = (short)(currentPage - 1);
                        // loadMode 1 makes the new page open at its top with the first entry
                        // selected.
                        loadMode = 1;
                        requestPage();
                    }
                } else if (keyCode == 2 && currentPage < pageCount) {
                    pendingPage = (short)(currentPage + 1);
                    loadMode = 1;
                    requestPage();
                }
            }
        } else if (state == 88 && messageBox.handleKey2(keyCode) != null) {
             pop();
        }
    }

    public final void update() {
        // An error reply is checked in every state and switches the screen to the message box.
        if (guildData.flagF) {
            guildData.flagF = false;
            messageBox.setOkMessage(guildData.textF);
            state = 88;
        }
        if (state == 100) {
            if (guildData.flagB) {
                guildData.flagB = false;
                if (guildData.levelB == 0) {
                    currentPage = pendingPage;
                    // The page count rounds up: 23 posts with a pageSize of 10 give 3 pages.
                    pageCount = (int) Math.ceil((double) guildData.infoB.replyBlock.postId / pageSize);
                    this.firstLine = MarkupText.create(guildData.infoB.threadEntry.displayText, FontMetrics.font, this.lineWidth);
                    this.viewHeight = GameConfig.screenHeight - 50;
                    // viewHeight is cut down to whole rows; for example, 270 pixels with 16-pixel
                    // lines give 16 rows and a view of 256 pixels.
                    this.visibleRows = (byte) ((int) Math.floor((double) this.viewHeight / this.lineHeight));
                    this.viewHeight = this.visibleRows * this.lineHeight;
                    
                    int i;
                    // Only page 1 puts the thread's own text in front of the replies, so it has
                    // one more entry than there are replies.
                    if (currentPage == 1) {
                        this.pageLines = new MarkupText[guildData.infoB.replyBlock.count + 1];
                        this.pageLines[0] = this.firstLine;
                        for (i = 1; i < this.pageLines.length; i++) {
                            this.pageLines[i] = MarkupText.create(guildData.infoB.replyBlock.replyTexts[i - 1], FontMetrics.font, this.lineWidth);
                        }
                    } else {
                        this.pageLines = new MarkupText[guildData.infoB.replyBlock.count];
                        for (i = 0; i < this.pageLines.length; i++) {
                            this.pageLines[i] = MarkupText.create(guildData.infoB.replyBlock.replyTexts[i], FontMetrics.font, this.lineWidth);
                        }
                    }

                    // Total height in lines, used for the down arrow and for the bottom start
                    // position.
                    this.totalHeight = 0;
                    for (i = 0; i < this.pageLines.length; i++) {
                        this.totalHeight += this.pageLines[i].getLineCount();
                    }
                    
                    // loadMode 0 leaves selectedIndex and scrollOffset as they were.
                    if (loadMode == 1) { // start at top
                        selectedIndex = 0;
                        scrollOffset = 0;
                    } else if (loadMode == 2) { // start at bottom
                        // Bottom start: the last entry is selected and the view is scrolled so
                        // that the last line sits on the bottom row.
                        selectedIndex = pageLines.length - 1;
                        scrollOffset = totalHeight - visibleRows;
                    }
                    
                    StringBuffer t = new StringBuffer();
                    t.append("\u5e16\u5b50\u5185\u5bb9");
                    t.append("(");
                    t.append((int) currentPage);
                    t.append("/");
                    // A thread with no posts still shows one page.
                    t.append(pageCount == 0 ? 1 : pageCount);
                    t.append(")");
                    title = t.toString();
                    state = 101;
                } else {
                    messageBox.setOkMessage(guildData.textB);
                    state = 88;
                }
            }
        } else if (state == 106 && guildData.flagD) {
            guildData.flagD = false;
            if (guildData.levelD == 0) {
                // After a successful reply, sets returnToList on the ForumThreadScreen below this
                // one, then reloads page 1 from the top.
                if (this.previous != null && previous instanceof ForumThreadScreen) {
                	((ForumThreadScreen) previous).returnToList = true;
                }
                currentPage = 1;
                pendingPage = 1;
                loadMode = 0;
                scrollOffset = 0;
                selectedIndex = 0;
                requestPage();
            } else {
                // On failure the list stays, and the server text is shown in a MessageScreen on
                // top.
                state = 101;
                push(new MessageScreen(guildData.textD));
            }
        }
    }

    public final void render(Graphics g) {
        ScreenPainter.drawFillScreen(g);
        ScreenPainter.drawPopup(g, 6727384);
        if (state == 101) {
            g.setColor(0);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Entries are clipped to the area under the title bar, which is one line plus 2 pixels
            // tall.
            g.setClip(0, FontMetrics.lineHeight + 2, GameConfig.screenWidth, this.viewHeight);
            // The first entry is drawn scrollOffset lines above the view top. drawAll returns the
            // y below the entry it drew, so each next entry follows on from there.
            int y = -this.scrollOffset*this.lineHeight + FontMetrics.lineHeight + 2;
            
            for (int i = 0; i < this.pageLines.length; i++) {
                if (i == this.selectedIndex) {
                    g.setColor(0xECFCFE);
                    int h = this.pageLines[i].getLineCount() * this.lineHeight;
                    g.fillRect(0, y, GameConfig.screenWidth, h);
                }
                y = this.pageLines[i].drawAll(g, 5, y, this.lineHeight, 0);
            }
            
            if (this.scrollOffset > 0) {
                scrollArrows.drawUpArrow(g, GameConfig.halfWidth - 20 - 8, GameConfig.screenHeight - 30);
            }
            // The down arrow shows while lines remain below the view.
            if (this.totalHeight - this.scrollOffset > this.visibleRows) {
                scrollArrows.drawDownArrow(g, GameConfig.halfWidth + 20, GameConfig.screenHeight - 30);
            }
            
            // The clip is reset so that the title bar is painted over the top edge of the list.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(6727384);
            g.fillRect(0, 0, GameConfig.screenWidth, FontMetrics.lineHeight + 2);
            Painter.drawText(g, title, 20, 1, 20, 0xFF0000);
            
        } else if (state == 100) {
            ScreenPainter.drawWaitBarSelected(g);
        } else if (state == 88) {
            messageBox.draw(g);
        }
    }

    /**
     * Sends message 18 with the role id, server slot, guildId, page size and pendingPage, then
     * waits in state 100 for flagB.
     */
    private void requestPage() {
        BasePacket packet = this.guildData;
        int guildId2 = this.guildId;
        byte size = this.pageSize;
        short page = this.pendingPage;
        byte pageSize2 = size;
        int guildArg = guildId2;
        BasePacket out = packet;
        NetMessage msg = new NetMessage(); 
        msg.setId(18); 
        msg.writeInt(PlayerData.getInstance().getRoleId()); 
        msg.writeByte((byte)PlayerData.getInstance().getServerSlot());
        msg.writeInt(guildArg);
        msg.writeByte(pageSize2); 
        msg.writeShort(page);
        out.writeTo(msg);
        state = 100;
    }

    public final void onClose() {
        // A submitted value of 0 means the form closed without sending, so the list is shown
        // again. Otherwise state 106 waits for flagD with the reply result.
        if (request.submitted == 0) {
            state = 101;
        } else {
            state = 106;
        }
    }
}
