/*
 * Runs a shop where the player picks a level tab, browses the appearances the server lists for it,
 * and buys one. An operation-88 request is sent for the current level, and `update` polls the
 * shared `shopData` packet for `hasEntry` (the list) and `hasLabel` (the purchase reply), clearing
 * each flag once it is handled. `state` drives both input and drawing: 100 waits for the list, 102
 * has focus on the tabs, 101 browses entries with an animated preview, 104 shows the buy
 * confirmation, and 106 waits for the purchase reply. `startPreview` builds each entry's preview
 * lazily and caches it on the entry, so `update` and `paintDetails` can animate and draw it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AvatarShopScreen extends Screen {
    /**
     * Two frames per side, passed as a pair to `drawItemRowSpaced`; both sides draw from the same
     * icon image.
     */
    private SpriteFrame[] leftTabs;       
    private SpriteFrame[] rightTabs;      
    private ArrowIndicator leftButton;    
    private ArrowIndicator rightButton;   
    private Image titleImage;         
    private PopupFrame panel;      
    private WorldUpdatePacket shopData;  
    /**
     * Tab index sent with operation 88; `onEnter` does not reset it, so re-entering the screen
     * requests the last chosen tab again.
     */
    private byte shopLevel;               
    /**
     * Index into `entryData.entries`; browsing wraps it within 0..count-1, and a tab change sets
     * it back to 0.
     */
    private short selectedIndex;                
    /**
     * Loaded only on the first entry to the screen and reused after that, because of the null
     * check below.
     */
    private Image iconImage;
    private SpriteSheet2 leftData;
    private SpriteSheet2 rightData;

    public final void onEnter() {
        GameStateManager.getInstance().setBusy(true);
        panel = new PopupFrame();
        ScreenPainter.showMessage("选择一个你喜欢的佣兵形象就可以替换咯!");

        if (iconImage == null) {
            iconImage = UiAssets.loadUiImage("xingx");
        }

        leftData = new SpriteSheet2();
        rightData = new SpriteSheet2();
        // Both sheets share one image and differ only in their frame rectangles.
        leftData.image = rightData.image = iconImage;

        // 左侧标签的两帧区域
        short[][] leftFrames = new short[2][4];
        leftFrames[0][1] = 12; leftFrames[0][2] = 47; leftFrames[0][3] = 11;
        leftFrames[1][0] = 48; leftFrames[1][1] = 12; leftFrames[1][2] = 47; leftFrames[1][3] = 11;
        leftData.frames = leftFrames;
        // 右侧标签的两帧区域
        short[][] rightFrames = new short[2][4];
        // Cells not assigned here keep the 0 they get when the array is allocated, for example
        // `rightFrames[0][1]` and both origin cells of frame 1.
        rightFrames[0][0] = 48; rightFrames[0][2] = 47; rightFrames[0][3] = 11;
        rightFrames[1][2] = 47; rightFrames[1][3] = 11;
        rightData.frames = rightFrames;

        leftTabs = new SpriteFrame[2];
        rightTabs = new SpriteFrame[2];
        // One loop fills both arrays, which relies on them having the same length of 2.
        for (int i = 0; i < leftTabs.length; i++) {
            leftTabs[i] = new SpriteFrame(leftData, i);
            rightTabs[i] = new SpriteFrame(rightData, i);
        }
        // The painter's item count equals the tab count, so `getSelectedIndex` later yields 0 or
        // 1.
        ScreenPainter.setItemCount(leftTabs.length);

        leftButton = new ArrowIndicator();
        rightButton = new ArrowIndicator();
        titleImage = UiAssets.loadUiImage("xxgm");

        // The reply comes back on this shared packet and is picked up by `update` in state 100.
        shopData = MessageRouter.getEquipHandler();
        shopData.sendOp88(shopLevel);
        state = 100;
    }

    public final void onKey(int key) {
        if (state == 102) {
            KeyResult res = ScreenPainter.handleItemCommand(key);
            if (res.code == 0) {
                // Values 101 and 97 start browsing when there are entries. Any other command is
                // taken as a tab change: it reloads that level and sets the selection back to 0.
                if (res.param == 101 || res.param == 97) {
                    if (shopData.entryData != null && shopData.entryData.count > 0) {
                        state = 101;
                        startPreview();
                    }
                } else {
                    shopLevel = ScreenPainter.getSelectedIndex();
                    shopData.sendOp88(shopLevel);
                    // The new level's list may be shorter, so an old index could point past its
                    // end.
                    selectedIndex = 0;
                    state = 100;
                }
            } else if (res.code == 1) {
                pop();
            }
        } else if (state == 101) {
            // Keys 3 and 22 both give focus back to the tab bar without changing the list.
            if (key == 3) {
                state = 102;
            } else if (key == 0) {
                // Wraps backwards: with 5 entries, 0 becomes -1 and then 4.
                selectedIndex--;
                if (selectedIndex < 0)
                    selectedIndex = (short) (shopData.entryData.count - 1);
                startPreview();
            } else if (key == 2) {
                selectedIndex++;
                // Wraps forwards: with 5 entries, 4 becomes 5 and then 0.
                if (selectedIndex > shopData.entryData.count - 1)
                    selectedIndex = 0;
                startPreview();
            } else if (key == 5 || key == 21) {
                StringBuffer msg = new StringBuffer();
                msg.append("是否购买").append(shopData.entryData.entries[selectedIndex].name).append("的形象?");
                msg.append("购买后立即替换原有形象.").append("/m");
                msg.append("您将花费").append(shopData.entryData.entries[selectedIndex].price).append(MarkupText.getCurrencyUnit()).append(".");
                MessageBox.getAltInstance().setArrowMessage(msg.toString());
                state = 104;
            } else if (key == 22) {
                state = 102;
            }
        } else if (state == 104) {
            // Code 0 confirms the purchase and code 1 returns to browsing without sending
            // anything.
            KeyResult res = MessageBox.getAltInstance().handleKey2(key);
            if (res.code == 0) {
                BasePacket pkt = shopData;
                // The request has id 96 and carries only the selected entry's id, written as a
                // short.
                short id = shopData.entryData.entries[selectedIndex].id;
                BasePacket cpkt = pkt;
                NetMessage msg = new NetMessage();
                msg.setId(96);
                msg.writeShort(id);
                cpkt.writeTo(msg);
                // Waits in state 106 until `update` sees `hasLabel`.
                state = 106;
            } else if (res.code == 1) {
                state = 101;
            }
        }
    }

    public final void update() {
        if (state == 100) {
            if (shopData.hasEntry) {
                // Cleared before acting, so a single reply is handled only once.
                shopData.hasEntry = false;
                // Entry code 0 goes to the tab bar, with a preview when the list is not empty; any
                // other code shows `entryText` in a message screen.
                if (shopData.entryCode == 0) {
                    if (shopData.entryData.count > 0)
                        startPreview();
                    state = 102;
                } else {
                    state = 102;
                    push(new MessageScreen(shopData.entryText, '\0'));
                }
            }
        } else if (state == 106) {
            // The purchase reply returns the screen to browsing and shows `labelText`.
            if (shopData.hasLabel) {
                shopData.hasLabel = false;
                state = 101;
                push(new MessageScreen(shopData.labelText, '\0'));
            }
        } else if (state == 101) {
            // Advances the cached preview by one frame on each update while browsing.
            if (shopData.entryData.entries[selectedIndex].preview != null)
                shopData.entryData.entries[selectedIndex].preview.nextFrame();
        }
    }

    public final void render(Graphics g) {
        panel.paint(g);
        // Centers the title: on a 240-wide screen with a 100-wide image, x = (240 - 100) / 2 = 70.
        Painter.drawImage(g, titleImage, (GameConfig.screenWidth - titleImage.getWidth()) / 2, 16, 0, 0,
                titleImage.getWidth(), titleImage.getHeight());
        // `state == 102` marks the tab row as focused.
        ScreenPainter.drawItemRowSpaced(g, leftTabs, rightTabs, false, state == 102, 20, 44, 101);
        ScreenPainter.drawMessage(g);
        // The waiting states show a wait bar in place of the entry details.
        if (state == 100 || state == 106)
            ScreenPainter.drawWaitBarLeft(g);
        else if (state == 101 || state == 102)
            paintDetails(g);
        else if (state == 104) {
            paintDetails(g);
            MessageBox.getAltInstance().draw(g);
        }
    }

    /**
     * Draws the selected entry's name, preview, duration and price, or a notice when the list is
     * missing or empty.
     */
    private void paintDetails(Graphics g) {
        if (shopData.entryData != null && shopData.entryData.count > 0) {
            UiAssets.drawBoxAlpha(g, 30, 68, 180, 210, 0, 204);
            Painter.drawText(g, new StringBuffer("名字:").append(shopData.entryData.entries[selectedIndex].name).toString(),
                    120, 92, 33, 16773120);
            UiAssets.drawNewBox(g, 32, 92, 176);

            if (shopData.entryData.entries[selectedIndex].preview != null) {
                // Face and hair parts are loaded again here if they are not ready before the
                // preview is drawn.
                if (!shopData.entryData.entries[selectedIndex].facePart.isReady())
                    shopData.entryData.entries[selectedIndex].facePart.load();
                if (!shopData.entryData.entries[selectedIndex].hairPart.isReady())
                    shopData.entryData.entries[selectedIndex].hairPart.load();
                shopData.entryData.entries[selectedIndex].preview.draw(g, 120, 210);
            }
            UiAssets.drawNewBox(g, 32, 230, 176);
            Painter.drawText(g, new StringBuffer("时效:").append(shopData.entryData.entries[selectedIndex].time).toString(),
                    120, 254, 33, 16773120);
            UiAssets.drawNewBox(g, 32, 254, 176);

            Painter.resetClip(g);
            MarkupText txt = MarkupText.create(new StringBuffer("价格:")
                    .append(shopData.entryData.entries[selectedIndex].price)
                    .append(MarkupText.getCurrencyUnit()).toString(), FontMetrics.font, 200);
            // Centers the price text on x = 120; for example, a width of 80 gives tx = 80.
            int tx = 120 - txt.measureTotalWidth() / 2;
            txt.drawAll(g, tx, 258, 22, 16773120); 

            // The arrows appear only while browsing, not in states 102 or 104.
            if (state == 101) {
                leftButton.drawLeftArrow(g, 20, 160);
                rightButton.drawRightArrow(g, 215, 160);
            }
        } else
            Painter.drawText(g, "目前没有可以购买的形象", 120, 210, 33, 16773120);
    }

    /**
     * Needs a non-null `entryData` and an in-range `selectedIndex`. The preview is built from the
     * face and hair parts, which are loaded first if they are not ready.
     */
    private void startPreview() {
        if (shopData.entryData.entries[selectedIndex].preview == null) {
            if (!shopData.entryData.entries[selectedIndex].facePart.isReady())
                shopData.entryData.entries[selectedIndex].facePart.load();
            if (!shopData.entryData.entries[selectedIndex].hairPart.isReady())
                shopData.entryData.entries[selectedIndex].hairPart.load();
            shopData.entryData.entries[selectedIndex].preview =
                    new CharacterPreview(shopData.entryData.entries[selectedIndex].facePart,
                            shopData.entryData.entries[selectedIndex].hairPart);
        }
        // Runs on every call, so a cached preview also starts again from action 1.
        shopData.entryData.entries[selectedIndex].preview.setAction((byte) 1);
    }
}
