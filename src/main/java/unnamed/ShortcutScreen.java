/*
 * Edits the player's shortcut command slots, each a short title and a longer content text, kept in
 * the attribute table of MessageRouter's guild handler. onEnter copies the table's first
 * extraCount titles and contents into working arrays. Key handling moves from the tab bar (state
 * 102) to the slot list (listState) to editing (editState), where text entry happens on a separate
 * LCDUI Form whose commands land in commandAction. Confirming sends one slot and waits in state
 * 106 while update checks the channel handler; only result code 0 copies the edited slot back into
 * the table, and state 103 shows the reply in a message box.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class ShortcutScreen extends Screen implements ItemListener, CommandListener {
    private String[] titles;
    private String[] contents;
    private ColorSelector menuList;
    /**
     * List and edit state codes, compared against super.state alongside the fixed codes 102, 103
     * and 106.
     */
    private byte listState = 80;
    private byte editState = 90;
    /**
     * 0 when no field is marked, 1 for the title field and 2 for the content field; render and
     * commandAction both branch on it.
     */
    private byte editMode = 0;
    private String[] titleHints = new String[]{"\u3010\u53cb\u60c5\u63d0\u793a\u3011", "\u5feb\u6377\u6307\u4ee4\u6807\u9898\u957f\u5ea6\u6700\u591a\u4e3a3\u4e2a\u6c49\u5b57,\u4e0d\u80fd\u4f7f\u7528\u82f1\u6587\u548c\u5404\u79cd\u7b26\u53f7."};
    private String[] contentHints = new String[]{"\u3010\u53cb\u60c5\u63d0\u793a\u3011", "\u5feb\u6377\u6307\u4ee4\u5185\u5bb9\u957f\u5ea6\u6700\u591a\u4e3a20\u4e2a\u5b57\u7b26."};
    /**
     * attributes.keys hold the stored titles and attributes.texts the contents; this screen writes
     * them only after a reply with result code 0.
     */
    private UpdatePacket shortcutStore = MessageRouter.getGuildHandler();
    private TextField titleField;
    private TextField contentField;

    /**
     * In state 106, handles the channel handler's reply once: clearing resultReady stops a second
     * pass, and the pop removes the HelpItem pushed when the request went out. onKey has no branch
     * for state 106, so the selected index is still the slot that was sent.
     */
    public final void update() {
        if (super.state == 106 && MessageRouter.getChannelHandler().resultReady) {
            MessageRouter.getChannelHandler().resultReady = false;
            ScreenManager.getInstance().pop();
            if (MessageRouter.getChannelHandler().resultCode == 0) {
                this.shortcutStore.attributes.keys[this.menuList.getSelectedIndex()] = this.titles[this.menuList.getSelectedIndex()];
                this.shortcutStore.attributes.texts[this.menuList.getSelectedIndex()] = this.contents[this.menuList.getSelectedIndex()];
            }

            MessageBox.getInstance().setOkMessage(MessageRouter.getChannelHandler().resultMessage);
            super.state = 103;
        }
    }

    /**
     * Uses SettingsScreen's tab icons and selects tab 3, the one after the three settings pages.
     * The arrays are copied so edits and cancellations touch only this screen until a save is
     * accepted.
     */
    public final void onEnter() {
        ScreenPainter.loadPages(SettingsScreen.iconIds);
        ScreenPainter.setPageIndex(3);
        this.menuList = new ColorSelector();
        AttributeTable titleTable;
        // Only the first extraCount entries are copied, which also fixes the list length passed to
        // setLayout.
        String[] copy = new String[(titleTable = this.shortcutStore.attributes).extraCount];
        System.arraycopy(titleTable.keys, 0, copy, 0, titleTable.extraCount);
        this.titles = copy;
        AttributeTable contentTable;
        copy = new String[(contentTable = this.shortcutStore.attributes).extraCount];
        System.arraycopy(contentTable.texts, 0, copy, 0, contentTable.extraCount);
        this.contents = copy;
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(GameConfig.upDownKeyLabel).append("\u79fb\u52a8\u5149\u6807;");
        buffer.append(GameConfig.leftSoftKeyLabel).append("\u786e\u8ba4;");
        buffer.append(GameConfig.rightSoftKeyLabel).append("\u8fd4\u56de");
        ScreenPainter.showMessage(buffer.toString());
        this.menuList.setLayout(25, 25 + FontMetrics.lineHeight * 7 / 3, 68, 31, 3, 3, this.titles.length);
        this.menuList.setSelectedIndex(0);
        this.menuList.setItemListener(this);
        super.state = 102;
    }

    public final void onKey(int key) {
        if (super.state == 102) {
            KeyResult result;
            // Every key in state 102 goes to handlePageCommand first; result 98 returns to
            // SettingsScreen with returnState 100 so it opens on its page 2.
            if ((result = ScreenPainter.handlePageCommand(key)).param == 98) {
                ScreenManager.getInstance().clear();
                SettingsScreen.returnState = 100;
                this.delegatePush(new SettingsScreen());
                return;
            }

            // Results 101 and 97 enter the slot list and show the selected slot's content.
            if (result.param == 101 || result.param == 97) {
                TimedEventQueue.finishLast();
                this.refreshInput();
                super.state = this.listState;
                return;
            }

            if (key == 22) {
                this.pop();
                return;
            }
        } else if (super.state == this.listState) {
            if (key == 22) {
                super.state = 102;
                return;
            }

            // Keys 5 and 21 start editing with the title box marked.
            if (key == 5 || key == 21) {
                this.editMode = 1;
                super.state = this.editState;
                return;
            }

            // Key 3 on the first slot returns to the tab bar.
            if (key == 3 && this.menuList.getSelectedIndex() == 0) {
                this.menuList.setSelectedIndex(0);
                super.state = 102;
                return;
            }

            // Any other key except -1 goes to the list, and the content overlay is refreshed for
            // the slot now selected.
            if (key != -1) {
                this.menuList.handleKey(key);
                this.refreshInput();
                return;
            }
        } else if (super.state == this.editState) {
            // Keys 1 and 3 switch the marked field between content (2) and title (1) without
            // leaving the edit state.
            if (key == 1) {
                this.editMode = 2;
                return;
            }

            if (key == 3) {
                this.editMode = 1;
                return;
            }

            if (key == 21) {
                MessageRouter.getChannelHandler().resultReady = false;
                // A save is sent only when both the title and content of the slot are non-empty;
                // otherwise the key just finishes the last timed event.
                if (this.titles[this.menuList.getSelectedIndex()].length() != 0 && this.contents[this.menuList.getSelectedIndex()].length() != 0) {
                    BasePacket channelHandler = MessageRouter.getChannelHandler();
                    // Slots are sent 1-based: list index 0 goes out as slot 1.
                    byte slot = (byte) (this.menuList.getSelectedIndex() + 1);
                    String title = this.titles[this.menuList.getSelectedIndex()];
                    String content = this.contents[this.menuList.getSelectedIndex()];
                    String titleText = title;
                    byte slotId = slot;
                    BasePacket target = channelHandler;
                    NetMessage message;
                    (message = new NetMessage()).setId(569);
                    message.writeByte(slotId);
                    message.writeString(titleText);
                    message.writeString(content);
                    target.writeTo(message);
                    // The HelpItem stays pushed until update pops it when the reply arrives.
                    ScreenManager.getInstance().push(new HelpItem());
                    super.state = 106;
                    return;
                }

                TimedEventQueue.finishLast();
                return;
            }

            if (key == 22) {
                this.editMode = 0;
                // Key 22 drops the slot's unsaved edits by reloading both strings from the store.
                this.titles[this.menuList.getSelectedIndex()] = this.shortcutStore.attributes.keys[this.menuList.getSelectedIndex()];
                this.contents[this.menuList.getSelectedIndex()] = this.shortcutStore.attributes.texts[this.menuList.getSelectedIndex()];
                super.state = this.listState;
                return;
            }

            if (key == 5 && this.editMode == 1) {
                // Title entry allows at most 3 characters with constraint 0 (MIDP TextField.ANY);
                // MIDP rejects initial text longer than the maximum, so a stored title must fit.
                this.titleField = new TextField("\u6307\u4ee4\u6807\u9898                                                  ", this.titles[this.menuList.getSelectedIndex()], 3, 0);
                CurrentForm form;
                ((Form) (form = CurrentForm.getInstance())).deleteAll();
                form.append(this.titleField);
                form.append(this.titleHints[0]);
                form.append(this.titleHints[1]);
                form.setCommandListener(this);
                // The form replaces the game canvas until commandAction switches back.
                MainMidlet.setScreen(CurrentForm.getInstance());
                return;
            }

            if (key == 5 && this.editMode == 2) {
                // Content entry allows at most 20 characters.
                this.contentField = new TextField("\u6307\u4ee4\u5185\u5bb9", this.contents[this.menuList.getSelectedIndex()], 20, 0);
                CurrentForm form;
                ((Form) (form = CurrentForm.getInstance())).deleteAll();
                form.append(this.contentField);
                form.append(this.contentHints[0]);
                form.append(this.contentHints[1]);
                form.setCommandListener(this);
                MainMidlet.setScreen(CurrentForm.getInstance());
                return;
            }
        } else if (super.state == 103 && key == 22) {
            super.state = this.editState;
            return;
        }

    }

    // Shows the selected content below the list, kept inside the bottom edge of the frame
    private void refreshInput() {
        // The box below the list starts at cursorY + 25 + lineHeight*7/3 + 48 + lineHeight*4/3 and
        // is lineHeight + 4 tall; if its bottom would pass 275, the frame's lower edge (25 + 250
        // in render), it is pinned with its bottom at 271. With lineHeight 12 and cursorY 150 the
        // start is 267 and the bottom 283, so the text goes at 275 - 20 + 2 = 257.
        if (this.menuList.getCursorY() + 25 + FontMetrics.lineHeight * 7 / 3 + 48 + (FontMetrics.lineHeight << 2) / 3 + FontMetrics.lineHeight + 4 > 275) {
            // x and width inset the text by (charWidth + 3) / 2 inside the 186-wide box at x 30;
            // with charWidth 12 that gives x 37 and width 171.
            HintOverlay.getInstance().showSingle(this.contents[this.menuList.getSelectedIndex()], 30 + (4 * FontMetrics.charWidth + 3 - 3 * FontMetrics.charWidth) / 2, 275 - (FontMetrics.lineHeight + 8) + 2, 186 - (4 * FontMetrics.charWidth + 3 - 3 * FontMetrics.charWidth), FontMetrics.lineHeight);
        } else {
            HintOverlay.getInstance().showSingle(this.contents[this.menuList.getSelectedIndex()], 30 + (4 * FontMetrics.charWidth + 3 - 3 * FontMetrics.charWidth) / 2, this.menuList.getCursorY() + 25 + FontMetrics.lineHeight * 7 / 3 + 48 + (FontMetrics.lineHeight << 2) / 3 + 2, 186 - (4 * FontMetrics.charWidth + 3 - 3 * FontMetrics.charWidth), FontMetrics.lineHeight);
        }

    }

    /**
     * Every piece below the list is placed from the selected cell's y (getCursorY), so the title
     * box, separator and content box follow the cursor.
     */
    public final void render(Graphics graphics) {
        ScreenPainter.drawTabBar(graphics, super.state == 102);
        ScreenPainter.drawFrame(graphics, 10, 25, 220, 250, 0);
        this.menuList.draw(graphics);
        graphics.setColor(16777215);
        // Caption frame 44 is centred in the 220-wide frame at x 10, taking its width as 9
        // character widths.
        UiAssets.getCaption().draw(graphics, (220 - 9 * FontMetrics.charWidth) / 2 + 10, 38, 44, 20);
        graphics.setColor(10066329);
        graphics.fillRect(30, this.menuList.getCursorY() + 25 + FontMetrics.lineHeight * 7 / 3 + 4, 178, 1);
        SpriteSheet2 caption;
        (caption = UiAssets.getCaption()).draw(graphics, 30, this.menuList.getCursorY() + 25 + FontMetrics.lineHeight * 7 / 3 + 24, 40);
        caption.draw(graphics, 30, this.menuList.getCursorY() + 25 + FontMetrics.lineHeight * 7 / 3 + 48, 41);
        // The box of the field being edited gets colour 7232632 and the other box 3219516; with
        // editMode 0 both use 3219516. The content box uses the same bottom clamp as refreshInput
        // so the overlay text stays inside it.
        if (this.editMode == 1) {
            UiAssets.drawBox(graphics, 62, this.menuList.getCursorY() + 25 + FontMetrics.lineHeight * 7 / 3 + 24 - 5, 4 * FontMetrics.charWidth + 3, FontMetrics.lineHeight + 4, 7232632);
            if (this.menuList.getCursorY() + 25 + FontMetrics.lineHeight * 7 / 3 + 48 + (FontMetrics.lineHeight << 2) / 3 + FontMetrics.lineHeight + 4 > 275) {
                UiAssets.drawBox(graphics, 30, 275 - (FontMetrics.lineHeight + 8), 186, FontMetrics.lineHeight + 4, 3219516);
            } else {
                UiAssets.drawBox(graphics, 30, this.menuList.getCursorY() + 25 + FontMetrics.lineHeight * 7 / 3 + 48 + (FontMetrics.lineHeight << 2) / 3, 186, FontMetrics.lineHeight + 4, 3219516);
            }
        } else if (this.editMode == 2) {
            UiAssets.drawBox(graphics, 62, this.menuList.getCursorY() + 25 + FontMetrics.lineHeight * 7 / 3 + 24 - 5, 4 * FontMetrics.charWidth + 3, FontMetrics.lineHeight + 4, 3219516);
            if (this.menuList.getCursorY() + 25 + FontMetrics.lineHeight * 7 / 3 + 48 + (FontMetrics.lineHeight << 2) / 3 + FontMetrics.lineHeight + 4 > 275) {
                UiAssets.drawBox(graphics, 30, 275 - (FontMetrics.lineHeight + 8), 186, FontMetrics.lineHeight + 4, 7232632);
            } else {
                UiAssets.drawBox(graphics, 30, this.menuList.getCursorY() + 25 + FontMetrics.lineHeight * 7 / 3 + 48 + (FontMetrics.lineHeight << 2) / 3, 186, FontMetrics.lineHeight + 4, 7232632);
            }
        } else if (this.editMode == 0) {
            UiAssets.drawBox(graphics, 62, this.menuList.getCursorY() + 25 + FontMetrics.lineHeight * 7 / 3 + 24 - 5, 4 * FontMetrics.charWidth + 3, FontMetrics.lineHeight + 4, 3219516);
            if (this.menuList.getCursorY() + 25 + FontMetrics.lineHeight * 7 / 3 + 48 + (FontMetrics.lineHeight << 2) / 3 + FontMetrics.lineHeight + 4 > 275) {
                UiAssets.drawBox(graphics, 30, 275 - (FontMetrics.lineHeight + 8), 186, FontMetrics.lineHeight + 4, 3219516);
            } else {
                UiAssets.drawBox(graphics, 30, this.menuList.getCursorY() + 25 + FontMetrics.lineHeight * 7 / 3 + 48 + (FontMetrics.lineHeight << 2) / 3, 186, FontMetrics.lineHeight + 4, 3219516);
            }
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(16777215);
        if (super.state == this.listState || super.state == this.editState || super.state == 103 || super.state == 106) {
            // The title starts (charWidth + 3) / 2 pixels into the 4*charWidth + 3 wide box at x
            // 62, which centres a three-character title: with charWidth 12 the box is 51 wide and
            // the text starts at 69.
            graphics.drawString(this.titles[this.menuList.getSelectedIndex()], 62 + (4 * FontMetrics.charWidth + 3 - 3 * FontMetrics.charWidth) / 2, this.menuList.getCursorY() + 25 + FontMetrics.lineHeight * 7 / 3 + 24 - 5 + 2, 20);
            HintOverlay.getInstance().paint(graphics);
        }

        ScreenPainter.drawMessage(graphics);
        // Pushed screens, such as the HelpItem shown while a save is pending, are drawn over this
        // screen, and the reply box goes on top in state 103.
        ScreenManager.getInstance().drawAll(graphics);
        if (super.state == 103) {
            MessageBox.getInstance().draw(graphics);
        }

    }

    /**
     * Draws the slot number and title with a one-pixel outline made of four offset copies, then
     * the text itself: white outline with red (0xFF0000) text for the selected slot in list state,
     * otherwise black outline with white text. index + 1 is added before the string, so index 0
     * with title "ab" draws "1ab".
     */
    public final void paintItem(Graphics graphics, boolean selected, int index, int x, int y) {
        if (selected && super.state == this.listState) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(0);
        }

        graphics.drawString(index + 1 + this.titles[index], x - 1, y, 20);
        graphics.drawString(index + 1 + this.titles[index], x + 1, y, 20);
        graphics.drawString(index + 1 + this.titles[index], x, y - 1, 20);
        graphics.drawString(index + 1 + this.titles[index], x, y + 1, 20);
        if (selected && super.state == this.listState) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(16777215);
        }

        graphics.drawString(index + 1 + this.titles[index], x, y, 20);
    }

    public final void paintHighlight(Graphics graphics, int index, int x, int y) {
    }

    public final void paintCell(Graphics graphics, int index, int x, int y) {
    }

    /**
     * Handles OK and Cancel from the text-entry form: OK stores the field's text in the working
     * array for the selected slot, Cancel leaves it as it was, and both empty the form and return
     * to the game canvas. The store changes only once the slot is saved and accepted.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (this.editMode == 1) {
            if (command == CurrentForm.getInstance().getOkCommand()) {
                this.titles[this.menuList.getSelectedIndex()] = this.titleField.getString();
                ((Form) CurrentForm.getInstance()).deleteAll();
                MainMidlet.setScreen(GameCanvas.getInstance());
            } else if (command == CurrentForm.getInstance().getCancelCommand()) {
                ((Form) CurrentForm.getInstance()).deleteAll();
                MainMidlet.setScreen(GameCanvas.getInstance());
            }
        } else if (this.editMode == 2) {
            if (command == CurrentForm.getInstance().getOkCommand()) {
                this.contents[this.menuList.getSelectedIndex()] = this.contentField.getString();
                // Only content changes refresh the overlay, since it shows the content string and
                // not the title.
                this.refreshInput();
                ((Form) CurrentForm.getInstance()).deleteAll();
                MainMidlet.setScreen(GameCanvas.getInstance());
            } else if (command == CurrentForm.getInstance().getCancelCommand()) {
                ((Form) CurrentForm.getInstance()).deleteAll();
                MainMidlet.setScreen(GameCanvas.getInstance());
            }
        }

    }
}
