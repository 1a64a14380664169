/*
 * Lets the player pick a color from a fixed 16-cell grid or from four custom slots whose three
 * bytes can be edited. The chosen color goes one of two ways: to the previous ForumThreadScreen
 * after a confirmation dialog, or to the server through the shared handler from
 * MessageRouter.getGuildHandler(). onKey runs a state machine (101 grid, 107 slots, 108 byte
 * editor, 110 number entry, 106 and 111 waiting for a reply) and saves the state it leaves in
 * phase. update polls the handler's pending flag to end the 106 and 111 waits, and render draws
 * what the current state needs. Slot colors live in SettingsScreen.savedValues[1..4] and the
 * current color in savedValues[0]; slotRgb holds the copy being edited.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorPickerScreen
    extends Screen
    implements ItemListener {
    /**
     * Built in onEnter and painted first in render, under everything else.
     */
    private PopupFrame titleBar;
    /**
     * Grid whose selected index picks a palette entry; from indices 12 to 15, key 1 leaves the
     * grid for the custom slots.
     */
    private ColorSelector colorGrid;
    /**
     * Sixteen packed RGB colors, one per grid cell, always read as
     * palette[colorGrid.getSelectedIndex()].
     */
    private int[] palette;
    private String hintText;
    /**
     * Color held while tipDialog is open; requestConfirm writes it and a code 0 from the dialog
     * passes it to ForumThreadScreen.setPostColor.
     */
    private int pendingColor;
    private MarkupText hintLabel;
    /**
     * Shared reply handler. onKey clears pending before sending, and update waits for pending to
     * become true before reading text or result.
     */
    private UpdatePacket colorInput;
    /**
     * slotRgb[slot - 1] holds one slot's bytes: index 0 is bits 0-7, 1 is bits 8-15, 2 is bits
     * 16-23, each kept within 0..255 by the editor.
     */
    private int[][] slotRgb;
    /**
     * Confirmation drawn last in render and fed every key while awaitingConfirm is true.
     */
    private MessageBox tipDialog;
    /**
     * Custom slot number from 1 to 4. It indexes SettingsScreen.savedValues directly and slotRgb as
     * channel - 1.
     */
    private byte channel;
    /**
     * Selected editor row, 0 to 2 with wraparound; row r edits slotRgb[channel - 1][2 - r], so row
     * 0 is the high byte.
     */
    private byte component;
    /**
     * While true, onKey hands every key to tipDialog and nothing else reacts.
     */
    private boolean awaitingConfirm;
    /**
     * Set by each up or down adjustment in the editor so that update keeps replaying the held key.
     */
    private boolean repeating;

    public ColorPickerScreen() {
        palette = new int[]{
            16776960, 16679734, 8404995, 16711680, 10040268, 16738047,
            16515709, 10027008, 8421375, 65280, 686336, 253, 8191999, 8355336, 0,
            16777215};
        // Starts on slot 1, the lowest valid value of the 1-based channel.
        channel = 1;
        component = 0;
        slotRgb = new int[4][3];
        hintText = "\u65b9\u5411\u952e\u79fb\u52a8\u5149\u6807\u8c03\u6574\u989c\u8272\u503c,\u4e2d\u95f4\u952e\u8f93\u5165\u6570\u503c(0~255)";
        // The hint is wrapped once here and drawn only inside the editor overlay.
        hintLabel = MarkupText.create(hintText, FontMetrics.font, 200);
        colorInput = MessageRouter.getGuildHandler();
    }

    public final void onEnter() {
        titleBar = new PopupFrame();
        titleBar.setComponents(new SpriteFrame(UiAssets.getCaption(),
                45), null);

        colorGrid = new ColorSelector();
        colorGrid.setLayout(21, 75, 50, 30, 4, 4, 16);
        colorGrid.setSelectedIndex(0);
        colorGrid.setItemListener(this);

        // Key hints for the status line. The center-key entry is left out for ForumThreadScreen
        // because onKey never lets the grid move to the custom slots in that case.
        StringBuffer buffer = new StringBuffer();
        buffer.append(GameConfig.directionKeyLabel).append("\u9009\u62e9\u989c\u8272;");
        if (! (previous instanceof ForumThreadScreen)) {
            buffer.append(GameConfig.centerKeyLabel).append("\u81ea\u5b9a\u4e49;");
        }
        buffer.append(GameConfig.leftSoftKeyLabel).append("\u786e\u8ba4;");
        buffer.append(GameConfig.rightSoftKeyLabel).append("\u9000\u51fa");

        ScreenPainter.showMessage(buffer.toString());
        UiAssets.resetAnim(0, 3, 1, 0);
        tipDialog = new MessageBox();
        tipDialog.setArrowMessage("\u53ea\u970020\u91d1\u5238\u5c31\u53ef\u4ee5\u8ba9\u5e16\u5b50\u4e0e\u4f17\u4e0d\u540c\uff0c\u662f\u5426\u7acb\u5373\u53d8\u8272\uff1f");
        state = 101;
    }

    // 101: preset palette, 107: custom slots, 108: RGB editor, 110: numeric entry
    public final void onKey(int keyAction) {
        // Code 0 applies pendingColor and closes this screen, code 1 only closes the dialog, and
        // other codes keep it open. The cast holds because requestConfirm is reached only after an
        // instanceof ForumThreadScreen check.
        if (awaitingConfirm) {
            KeyResult action = tipDialog.handleKey2(keyAction);
            if (action.code == 0) {
                ( (ForumThreadScreen) previous).setPostColor(pendingColor);
                pop();
                return;
            }
            if (action.code == 1) {
                awaitingConfirm = false;
            }
            return;
        }
        if (state == 101) {
            // Key 1 leaves the grid only from indices 12 to 15 and only outside the forum case;
            // otherwise it falls through to the grid.
            if (keyAction == 1) {
                if (colorGrid.getSelectedIndex() > 11 && ! (previous instanceof ForumThreadScreen)) {
                    colorGrid.setFocused(false);
                    state = 107;
                    return;
                }
            }
            else if (keyAction == 21) {
                // From the forum the color is only confirmed locally; nothing is sent.
                if (previous instanceof ForumThreadScreen) {
                    requestConfirm(palette[colorGrid.getSelectedIndex()]);
                    return;
                }
                // Clearing pending first means update reacts only to the reply to this request.
                colorInput.pending = false;
                colorInput.sendSelection(palette[colorGrid.getSelectedIndex()]);
                // The HelpItem overlay on ScreenManager covers the wait; update pops it when the
                // reply arrives.
                ScreenManager.getInstance().push(new HelpItem());
                // phase 101 tells update to store the palette color on success and to return to
                // the grid on error.
                phase = state;
                state = 106;
                return;
            }
            // Any other key moves the grid; code 1 closes the screen.
            KeyResult act = colorGrid.handleKey(keyAction);
            if (act.code == 1) {
                pop();
            }
        }
        else if (state == 107) {
            if (keyAction == 3) {
                colorGrid.setFocused(true);
                state = 101;
            }
            else if (keyAction == 22) {
                pop();
            }
            else if (keyAction == 0) {
                // Slots wrap in both directions: 1 minus one gives 0, which becomes 4, and 4 plus
                // one gives 5, which becomes 1.
                channel--;
                if (channel <= 0) {
                    channel = 4;
                }
            }
            else if (keyAction == 2) {
                channel++;
                if (channel > 4) {
                    channel = 1;
                }
            }
            else if (keyAction == 5) {
                // Unpacks the stored color into slotRgb with shifts 0, 8 and 16. For
                // savedValues[channel] = 16719888 this gives 16, 32 and 255.
                for (byte i = 0; i < 3; i++) {
                    slotRgb[channel - 1][i] = SettingsScreen.savedValues[channel] >>
                        (i << 3) & 255;
                }
                state = 108;
            }
            else if (keyAction == 21) {
                // Sends the stored slot value, not slotRgb, so unsaved edits never leave through
                // this path.
                if (previous instanceof ForumThreadScreen) {
                    requestConfirm(SettingsScreen.savedValues[channel]);
                    return;
                }
                colorInput.pending = false;
                colorInput.sendSelection(SettingsScreen.savedValues[channel]);
                ScreenManager.getInstance().push(new HelpItem());
                phase = state;
                state = 106;
            }
        }
        else if (state == 108) {
            // Leaves without saving; slotRgb keeps the edits until key 5 reloads the slot.
            if (keyAction == 22) {
                state = 107;
            }
            else if (keyAction == 1) {
                // Keys 1 and 3 move the row cursor with wraparound.
                component++;
                if (component > 2) {
                    component = 0;
                }
            }
            else if (keyAction == 3) {
                component--;
                if (component < 0) {
                    component = 2;
                }
            }
            else if (keyAction == 0) {
                // Each step is clamped to 0..255; repeating lets update replay the key while it is
                // held.
                repeating = true;
                slotRgb[channel - 1][2 - component]--;
                if (slotRgb[channel - 1][2 - component] < 0) {
                    slotRgb[channel - 1][2 - component] = 0;
                }
            }
            else if (keyAction == 2) {
                repeating = true;
                slotRgb[channel - 1][2 - component]++;
                if (slotRgb[channel - 1][2 - component] > 255) {
                    slotRgb[channel - 1][2 - component] = 255;
                }
            }
            else if (keyAction == 5) {
                // Seeds the number entry with the current byte and an upper bound of 255; the
                // reply is read in state 110.
                AmountInput.getInstance().setRangeWithMode(slotRgb[channel - 1][2 - component], 255, (byte) 0);
                ScreenManager.getInstance().push(AmountInput.getInstance());
                state = 110;
            }
            else if (keyAction == 21) {
                // Packs the slot as high << 16 + middle << 8 + low; {16, 32, 255} gives 16711680 +
                // 8192 + 16 = 16719888.
                int rgb;
                // Setting result to -1 means only a reply that writes 0 counts as success in
                // update.
                colorInput.result = -1;
                colorInput.pending = false;
                rgb = 0;
                rgb += slotRgb[channel - 1][2] << 16 & 16711680;
                rgb += slotRgb[channel - 1][1] << 8 & '\uff00';
                rgb += slotRgb[channel - 1][0];
                if (previous instanceof ForumThreadScreen) {
                    requestConfirm(rgb);
                    return;
                }
                // Request kind 1, id 38, then the zero-based slot byte and the packed int; slot 2
                // holding 16719888 sends byte 1 followed by 16719888.
                NetMessage request = new NetMessage();
                request.setKind( (byte) 1);
                request.setId(38);
                request.writeByte( (byte) (channel - 1));
                request.writeInt(rgb);
                colorInput.writeTo(request);
                ScreenManager.getInstance().push(new HelpItem());
                // phase 108 brings the editor back once update shows the reply text.
                phase = state;
                state = 111;
            }
        }
        else if (state == 110) {
            // AmountInput is on top of ScreenManager and gets the keys; code 1 discards the entry,
            // code 0 writes result.param into the selected byte.
            KeyResult result = ScreenManager.getInstance().dispatchKey(keyAction);
            if (result.code == 1) {
                ScreenManager.getInstance().pop();
                state = 108;
            }
            else if (result.code == 0) {
                ScreenManager.getInstance().pop();
                slotRgb[channel - 1][2 - component] = result.param;
                state = 108;
            }
        }
    }

    public final void update() {
        int rgb = 0;
        // auto-repeat the last adjustment key
        TimedNode timer = TimedEventQueue.getCurrent();
        if (!timer.linked &&
            System.currentTimeMillis() - timer.timestamp > 200L) {
            if (repeating) {
                onKey(timer.x);
            }
        }
        else if (timer.linked) {
            repeating = false;
        }

        if (state == 106) {
            if (colorInput.pending) {
                colorInput.pending = false;

                // Empty reply text is taken as success: the chosen color becomes savedValues[0],
                // from the palette when phase is 101 or from the slot when it is 107.
                if (colorInput.text.length() == 0) {
                    if (phase == 101) {
                        SettingsScreen.savedValues[0] = palette[colorGrid.getSelectedIndex()];
                    }
                    else if (phase == 107) {
                        SettingsScreen.savedValues[0] = SettingsScreen.savedValues[channel];
                    }
                    // Two pops: the HelpItem overlay from ScreenManager, then this screen itself.
                    ScreenManager.getInstance().pop();
                    pop();
                }
                else {
                    // A non-empty text is shown as a message and the screen returns to the state
                    // it was waiting from.
                    ScreenManager.getInstance().pop();
                    push(new MessageScreen(colorInput.text, '\0'));
                    state = phase;
                }
            }
        }
        else if (state == 111) {
            if (colorInput.pending) {
                colorInput.pending = false;

                // Only result 0 commits the packed slotRgb to savedValues[channel]; the reply text
                // is shown either way.
                if (colorInput.result == 0) {
                    rgb = 0;
                    rgb += slotRgb[channel - 1][2] << 16 & 16711680;
                    rgb += slotRgb[channel - 1][1] << 8 & '\uff00';
                    rgb += slotRgb[channel - 1][0];
                    SettingsScreen.savedValues[channel] = rgb;
                }
                ScreenManager.getInstance().pop();
                push(new MessageScreen(colorInput.text, '\0'));
                state = phase;
            }
        }
    }

    public final void paintItem(Graphics g, boolean isSelected, int index, int x,
                        int y) {}

    public final void paintHighlight(Graphics g, int index, int x, int y) {
        if (colorGrid.isFocused()) {
            UiAssets.drawItemsBox(g, x, y, 49, 29);
        }
    }

    public final void paintCell(Graphics g, int index, int x, int y) {
        Painter.fillRect(g, x, y, 49, 29, palette[index]);
    }

    public final void render(Graphics g) {
        titleBar.paint(g);
        ScreenPainter.drawBorderedRect(g, 13, 40, 214, 242, 2305320, 255);
        UiAssets.getCaption().draw(g, 25, 55, 47, 20);

        colorGrid.draw(g);
        Painter.drawRoundRect(g, 18, 72, colorGrid.getWidth() + 5, 198, 2, 2, 16777215);

        // Preview swatch and caption in the palette color while on the grid or waiting on a grid
        // choice, otherwise in the stored slot color while on the slots.
        if (state == 101 || state == 106) {
            Painter.drawRect(g, 25, 198, FontMetrics.charWidth * 4 + FontMetrics.charWidth, FontMetrics.lineHeight + 2,
                          palette[colorGrid.getSelectedIndex()]);
            Painter.drawText(g, "\u989c\u8272\u9884\u89c8", 25 + FontMetrics.charWidth / 2, 199,
                           palette[colorGrid.getSelectedIndex()]);
        }
        else if (state == 107 || state == 106) {
            Painter.drawRect(g, 25, 198, FontMetrics.charWidth * 4 + FontMetrics.charWidth, FontMetrics.lineHeight + 2,
                          SettingsScreen.savedValues[channel]);
            Painter.drawText(g, "\u989c\u8272\u9884\u89c8", 25 + FontMetrics.charWidth / 2, 199,
                           SettingsScreen.savedValues[channel]);
        }

        // Current color and the four slots appear only outside the forum case; slot i + 1 sits at
        // x = 25 + i * 40, so slot 3 is at 105.
        if (! (previous instanceof ForumThreadScreen)) {
            UiAssets.getCaption().draw(g, 135, 203, 46, 20);
            Painter.fillRect(g, 195, 200, 25, 20, SettingsScreen.savedValues[0]);
            Painter.fillRect(g, 21, 225, colorGrid.getWidth(), 2, 0);
            UiAssets.getCaption().draw(g, 25, 230, 48, 20);

            for (byte i = 0; i < 4; i++) {
                Painter.fillRect(g, 25 + i * 40, 245, 39, 20,
                               SettingsScreen.savedValues[i + 1]);
            }

            if (state == 107) {
                UiAssets.drawItemsBox(g, 25 + (channel - 1) * 40, 245,
                                    39, 20);
            }
        }

        ScreenPainter.drawMessage(g);

        // Editor overlay, kept under AmountInput in 110 and during the save wait in 111.
        if (state == 108 || state == 110 || state == 111) {
            ScreenPainter.fillTiledRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight,
                               1712158, 191);
            Painter.fillRect(g, 15, 43, 210, 240, 0);
            Painter.drawRoundRect(g, 12, 40, 215, 245, 2, 2, 16777215);

            // Three 150-pixel tracks, 35 pixels apart, one per editor row.
            ScreenPainter.fillTiledRect(g, 55, 67, 150, 6, 16711680, 255);
            ScreenPainter.fillTiledRect(g, 55, 102, 150, 6, 65280, 255);
            ScreenPainter.fillTiledRect(g, 55, 137, 150, 6, 255, 255);

            for (byte i = 0; i < 3; i++) {
                UiAssets.getCaption().draw(g, 25, 65 + i * 35, i + 49);
                // The marker x is 55 + v * 150 / 256, so v = 0 gives 55, 128 gives 130 and 255
                // gives 204, inside the track.
                Painter.fillRect(g, 55 + slotRgb[channel - 1][2 - i] * 150 / 256,
                               65 + i * 35 + 2 - 3, 2, 13, 16371082);
                // Arrows beside the selected row swing: animPhase counts frames, animMode flips
                // sign when it reaches animCount, and animFlag shifts by animMode on each paint.
                if (i == component) {
                    UiAssets.drawDirectionArrow(g, 2, 45 - UiAssets.animFlag, 65 + i * 35);
                    UiAssets.drawDirectionArrow(g, 3, 209 + UiAssets.animFlag, 65 + i * 35);
                    UiAssets.animPhase++;
                    if (UiAssets.animPhase == UiAssets.animCount) {
                        UiAssets.animMode = (byte) ( -UiAssets.animMode);
                        UiAssets.animPhase = 0;
                    }
                    UiAssets.animFlag += UiAssets.animMode;
                }
            }

            // Swatch of the color being edited, packed the same way as in onKey.
            int rgb = 0;
            rgb += slotRgb[channel - 1][2] << 16 & 16711680;
            rgb += slotRgb[channel - 1][1] << 8 & '\uff00';
            rgb += slotRgb[channel - 1][0];
            Painter.fillRect(g, 55, 160, 50, 30, rgb);

            Painter.fillRect(g, 14, 200, 211, 2, 16777215);
            Painter.resetClip(g);
            hintLabel.drawAll(g, 20, 208, FontMetrics.lineHeight + 3, 16777215);
            UiAssets.drawHpBar(g, 15, 280);
            UiAssets.drawMpBar(g, 222, 280);
        }

        // The ScreenManager stack is drawn after the screen so overlays such as HelpItem and
        // AmountInput cover it, and the dialog is drawn last on top.
        ScreenManager.getInstance().drawAll(g);

        if (awaitingConfirm) {
            tipDialog.draw(g);
        }
    }

    /**
     * Reached only when previous is a ForumThreadScreen; the color is applied later, when the
     * dialog returns code 0.
     */
    private void requestConfirm(int color) {
        pendingColor = color;
        awaitingConfirm = true;
    }
}
