package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * A single scene class drives four screens chosen by the constructor's type: 0 is a paged list, 1
 * is a publish form, 2 is a reward list with pay or refuse actions, and 3 is a card list with a
 * claim action. States used: 100 waits for the list reply, 101 is list or form focus, 102 is
 * tab-bar focus, 103 is the publish result box, 104 is a confirm box, 105 is the option menu, 106
 * waits for an action reply, and 108 draws the number picker.
 */
public final class TradeScene extends Screen implements SelectListener, ActionListener, CommandListener {

    private int prevValue;
    private byte mode;
    private int maxValue;
    private final byte[] pageIds = new byte[]{94, 1};
    private FramedList listPanel;
    private InventoryMessage sessionData;
    private int amount;
    private AmountInput numberInput;
    private int focusIndex;
    private PopupFrame menuPanel;
    private String introText;
    private TextField textField;
    private ItemEntry itemData;
    private static SpriteSheet2 imageSet;
    private FramedList cardList;
    private final String[] tabLabels = new String[]{"详情", "领赏"};
    private FramedList rewardList;
    private byte rewardChoice;
    private final String[] rewardOptions = new String[]{"详情", "确认赏金", "拒付赏金"};

    public TradeScene(byte type) {
        this.type = type;
    }

    @Override
    public final void update() {
        switch (this.type) {
            case 0:
                if (this.state == 100 && this.sessionData.hasFlagG) {
                    this.sessionData.hasFlagG = false;
                    // The page offset that was requested becomes the confirmed start only when the
                    // reply arrives. Paging keys compare against this value and not against the
                    // pending amount, so a lost reply leaves paging based on the last page shown.
                    this.prevValue = this.amount;
                    this.maxValue = this.sessionData.valueH;
                    this.listPanel.setup(this.sessionData.slotCountI, true);
                    // A paging request (phase 101) keeps the cursor on the list at row 0. The
                    // first load leaves the cursor off the list, with focus on the tabs.
                    if (this.phase == 101) {
                        this.listPanel.setCursor((short) 0);
                    } else {
                        this.listPanel.setCursor((short) -1);
                    }
                    this.state = this.phase;
                    // When the server reports no entries, list focus is not allowed and focus
                    // drops back to the tab bar. Otherwise key handling would index an empty slot
                    // array.
                    if (this.maxValue == 0 && this.state == 101) {
                        this.state = 102;
                    }
                }
                if (this.sessionData.hasFlagK) {
                    this.sessionData.hasFlagK = false;
                    RecordEntry record = this.sessionData.recordN;
                    StringBuffer buffer = new StringBuffer();
                    if (this.sessionData.typeL == 0) {
                        buffer.append(record.getText());
                    } else {
                        buffer.append(this.sessionData.textM);
                    }
                    this.push(new MessageScreen(buffer.toString(), (byte) 1));
                    this.state = 101;
                    return;
                }
                break;
            case 1:
                if (this.state == 106 && this.sessionData.hasFlagA) {
                    this.sessionData.hasFlagA = false;
                    MessageBox.getInstance().setOkMessage(this.sessionData.textC);
                    this.state = 103;
                    return;
                }
                break;
            case 2:
                if (this.state == 100 && this.sessionData.hasFlagD) {
                    this.sessionData.hasFlagD = false;
                    this.rewardList.setup(this.sessionData.slotCount, true);
                    this.rewardList.setCursor((short) -1);
                    this.state = this.phase;
                    // This is the same empty-list rule as type 0. With no reward slots, focus
                    // stays on the tab bar.
                    if (this.sessionData.slotCount == 0 && this.state == 101) {
                        this.state = 102;
                    }
                }
                if (this.sessionData.hasFlagK) {
                    this.sessionData.hasFlagK = false;
                    RecordEntry record = this.sessionData.recordN;
                    StringBuffer buffer = new StringBuffer();
                    if (this.sessionData.typeL == 0) {
                        buffer.append(record.getText());
                    } else {
                        buffer.append(this.sessionData.textM);
                    }
                    this.push(new MessageScreen(buffer.toString(), (byte) 1));
                    this.state = 101;
                }
                if (this.sessionData.hasFlagO) {
                    this.sessionData.hasFlagO = false;
                    if (this.sessionData.typeP == 0) {
                        // The slot is removed from the session data and from the list view
                        // together, so that list indices keep matching slotsF indices. The cursor
                        // is still on the acted row here because the state was 106 and ignored
                        // keys.
                        this.sessionData.removeSlot(this.rewardList.getCursor());
                        this.rewardList.removeItem();
                    }
                    this.phase = 101;
                    // The phase is set for a later reload. When the last slot was removed, a
                    // reload lands on the tab bar instead of an empty list.
                    if (this.sessionData.slotCount == 0) {
                        this.phase = 102;
                    }
                    this.push(new MessageScreen(this.sessionData.textQ, '\0'));
                    this.state = 101;
                }
                break;
            case 3:
                if (this.state == 100 && this.sessionData.hasFlagD) {
                    this.sessionData.hasFlagD = false;
                    this.cardList.setup(this.sessionData.slotCount, true);
                    this.cardList.setFrameDefault(new SpriteFrame(imageSet, 3));
                    this.state = 101;
                }
                if (this.sessionData.hasFlagK) {
                    this.sessionData.hasFlagK = false;
                    RecordEntry record = this.sessionData.recordN;
                    StringBuffer buffer = new StringBuffer();
                    if (this.sessionData.typeL == 0) {
                        buffer.append(record.getText());
                    } else {
                        buffer.append(this.sessionData.textM);
                    }
                    this.push(new MessageScreen(buffer.toString(), '\0'));
                    this.state = 101;
                }
                if (this.sessionData.hasFlagO) {
                    this.sessionData.hasFlagO = false;
                    if (this.sessionData.typeP == 0) {
                        // A successful claim marks the slot with status 2. The option menu offers
                        // the claim action only for status 1, so the same card cannot be claimed
                        // twice.
                        this.sessionData.slotsF[this.cardList.getCursor()].status = (byte) 2;
                    }
                    this.push(new MessageScreen(this.sessionData.textQ, '\0'));
                    this.state = 101;
                }
                break;
        }
    }

    @Override
    public final void onEnter() {
        switch (this.type) {
            case 0:
                loadLayout();
                ScreenPainter.loadPages(this.pageIds);
                this.listPanel = new PageNavigator(this);
                this.listPanel.setup((short) 0, true);
                this.listPanel.setDecorPainter((SelectListener) this);
                this.listPanel.setItemRenderer((ActionListener) this);
                // The reply handler is shared by all types. The scene polls its flags in update()
                // and never receives a callback.
                this.sessionData = MessageRouter.getPetHandler();
                // A stale K flag left from an earlier screen is cleared here, so it cannot pop a
                // message box as soon as this screen opens.
                this.sessionData.hasFlagK = false;
                // The page size comes from the list widget and is sent as the count field of every
                // page request.
                this.mode = this.listPanel.getPageSize();
                this.phase = 102;
                // The phase was set to 102 just before this call, so the first reply leaves focus
                // on the tab bar.
                this.sendPacket();
                return;
            case 1:
                this.numberInput = new AmountInput();
                this.numberInput.setRange(0, 1000000);
                loadLayout();
                this.menuPanel = new PopupFrame();
                this.menuPanel.setSingleComponent(new SpriteFrame(imageSet, 0));
                this.introText = "简要说明50字以内";
                this.drawIntroText();
                this.itemData = new ItemEntry();
                this.itemData.name = "";
                this.itemData.message = "";
                this.sessionData = MessageRouter.getPetHandler();
                StringBuffer buffer;
                (buffer = new StringBuffer()).append(GameConfig.hashKeyLabel).append("更正 ");
                buffer.append(GameConfig.rightSoftKeyLabel).append("退出");
                ScreenPainter.showMessage(buffer.toString());
                this.state = 101;
                return;
            case 2:
                loadLayout();
                this.rewardList = new FramedList();
                this.rewardList.setup((short) 0, true);
                this.rewardList.setDecorPainter((SelectListener) this);
                this.rewardList.setItemRenderer((ActionListener) this);
                this.sessionData = MessageRouter.getPetHandler();
                this.phase = 102;
                this.sendPacket();
                return;
            case 3:
                loadLayout();
                this.cardList = new FramedList();
                this.cardList.setup((short) 0, true);
                this.cardList.setDecorPainter((SelectListener) this);
                this.cardList.setItemRenderer((ActionListener) this);
                this.cardList.setFrameDefault(new SpriteFrame(imageSet, 3));
                this.sessionData = MessageRouter.getPetHandler();
                this.sendPacket();
                return;
        }
    }

    /**
     * Each request clears the reply flag it will wait on before it sends, and then enters state
     * 100. update() acts only on a flag set after the request was sent.
     */
    private void sendPacket() {
        switch (this.type) {
            case 0: {
                this.sessionData.hasFlagG = false;
                short posX = Screen.context.getX();
                short posY = Screen.context.getY();
                // list page request: position, page offset, page size
                NetMessage packet = new NetMessage();
                packet.setId(4356);
                // The body starts as 5 bytes and grows as the writes need.
                packet.setPayload(new byte[5]);
                packet.writeShort(posX);
                packet.writeShort(posY);
                packet.writeShort((short) this.amount);
                packet.writeByte(this.mode);
                this.sessionData.writeTo(packet);
                this.state = 100;
                return;
            }
            case 2:
                this.sessionData.hasFlagD = false;
                this.sessionData.sendSlotMove(Screen.context.getX(), Screen.context.getY(), (byte) 0);
                this.state = 100;
                return;
            case 3:
                this.sessionData.hasFlagD = false;
                this.sessionData.sendSlotMove(Screen.context.getX(), Screen.context.getY(), (byte) 1);
                this.state = 100;
                return;
            default:
                return;
        }
    }

    private void resetState() {
        switch (this.type) {
            case 0:
                TradeScene.imageSet = null;
                return;
            case 1:
                this.menuPanel = null;
                TradeScene.imageSet = null;
                // Type 1 pops itself inside the reset. The other types only drop the shared sprite
                // sheet, and their callers pop.
                this.pop();
                return;
            case 2:
                TradeScene.imageSet = null;
                return;
            default:
        }
    }

    @Override
    public final void onKey(final int key) {
        switch (this.type) {
            case 0:
                if (this.state == 102) {
                    if (key == 22) {
                        this.resetState();
                        this.pop();
                        return;
                    }
                    if (key == 1 || key == 21) {
                        if (this.maxValue > 0) {
                            this.listPanel.setCursor((short) 0);
                            this.state = 101;
                            return;
                        }
                    } else {
                        if (key == 2) {
                            ScreenPainter.handlePageCommand(key);
                            this.resetState();
                            // Switching tabs replaces this scene with the other list type through
                            // the previous screen. The shared sprite sheet is released first and
                            // reloaded by the new scene.
                            this.previous.push(new TradeScene((byte) 2));
                            return;
                        }
                    }
                } else {
                    if (this.state == 101) {
                        this.handleKey(key);
                    }
                }
                return;
            case 2:
                if (this.state == 102) {
                    if (key == 22) {
                        this.resetState();
                        this.pop();
                        return;
                    }
                    if (key == 1 || key == 21) {
                        if (this.sessionData.slotCount > 0) {
                            this.rewardList.setCursor((short) 0);
                            this.state = 101;
                            return;
                        }
                    } else {
                        if (key == 0) {
                            ScreenPainter.handlePageCommand(key);
                            this.resetState();
                            this.previous.push(new TradeScene((byte) 0));
                            return;
                        }
                    }
                } else {
                    if (this.state == 101) {
                        this.handleKey(key);
                    } else {
                        if (this.state == 105) {
                            this.handleRewardResult(key);
                        } else {
                            if (this.state == 104) {
                                this.handlePaymentResult(key);
                            }
                        }
                    }
                }
                return;
            case 1:
                if (this.state == 101) {
                    this.handleKey(key);
                } else {
                    // After the result box closes, a typeB of 0 ends the form. Any other value
                    // returns to editing.
                    if (this.state == 103 && MessageBox.getInstance().handleKey2(key).code == 1) {
                        if (this.sessionData.typeB == 0) {
                            this.resetState();
                            return;
                        }
                        this.state = 101;
                        return;
                    }
                }
                return;
            case 3:
                if (this.state == 101) {
                    this.handleKey(key);
                } else {
                    if (this.state == 105) {
                        this.handleRewardResult(key);
                    } else {
                        if (this.state == 104) {
                            this.handlePaymentResult(key);
                        }
                    }
                }
                return;
            default:
        }
    }

    private void handleKey(final int key) {
        switch (this.type) {
            case 0: {
                // Moving up from the first row gives focus to the tab bar and does not wrap.
                if (key == 3 && this.listPanel.getCursor() == 0) {
                    this.listPanel.setCursor((short) -1);
                    this.state = 102;
                    return;
                }
                KeyResult result;
                // Code 0 is a selection and code 1 is a back or exit from the list.
                if ((result = this.listPanel.handleKey(key)).code == 0) {
                    if (this.listPanel.getItemCount() > 0) {
                        this.sessionData.hasFlagK = false;
                        ItemEntry item = this.sessionData.slotsJ[this.listPanel.getCursor()];
                        this.sessionData.requestDetail(item.id);
                        this.state = 106;
                        return;
                    }
                } else {
                    if (result.code == 1) {
                        this.listPanel.setCursor((short) -1);
                        this.state = 102;
                        return;
                    }
                    if (key == 0) {
                        if (this.prevValue > 0) {
                            // This runs only when the current page start is above zero. With a
                            // start of 10 and a page size of 5 the request asks for offset 5. The
                            // offset is not clamped at zero.
                            this.amount = this.prevValue - this.listPanel.getPageSize();
                            this.phase = 101;
                            this.sendPacket();
                            return;
                        }
                    } else {
                        if (key == 2) {
                            // Paging forward is allowed only while the next page start stays below
                            // the server total. With a page size of 5, a start of 10 and a total
                            // of 15, 10 + 5 is not below 15, so there is no request.
                            if (this.prevValue + this.listPanel.getPageSize() < this.maxValue) {
                                this.amount = this.prevValue + this.listPanel.getPageSize();
                                this.phase = 101;
                                this.sendPacket();
                                return;
                            }
                        }
                    }
                }
                return;
            }
            case 1:
                if (key == 21) {
                    // Publishing needs both a non-empty name and an amount above zero. Otherwise
                    // the confirm key does nothing.
                    if (this.itemData.name.length() > 0 && this.itemData.amount > 0) {
                        // The placeholder prompt and an empty description are both sent as "无".
                        // This keeps the prompt text from being published as the description.
                        if (this.introText.equals("简要说明50字以内")) {
                            this.itemData.message = "无";
                        } else {
                            if (this.introText.length() == 0) {
                                this.itemData.message = "无";
                            } else {
                                this.itemData.message = this.introText;
                            }
                        }
                        this.sessionData.hasFlagA = false;
                        short posX = Screen.context.getX();
                        short posY = Screen.context.getY();
                        // publish request: position, name, currency, amount, description
                        NetMessage packet = new NetMessage();
                        packet.setId(4352);
                        // A fixed 200-byte buffer holds both strings. The name field allows at
                        // most 8 characters and the description at most 50.
                        packet.setPayload(new byte[200]);
                        packet.writeShort(posX);
                        packet.writeShort(posY);
                        packet.writeString(this.itemData.name.trim());
                        packet.writeByte(this.itemData.currency);
                        packet.writeInt(this.itemData.amount);
                        packet.writeString(this.itemData.message);
                        this.sessionData.writeTo(packet);
                        // The picker and the amount are reset right after sending, so a repeated
                        // confirm is refused by the amount check.
                        this.numberInput.setValue(0);
                        this.updateAmount();
                        this.state = 106;
                        return;
                    }
                } else {
                    if (key == 22) {
                        this.resetState();
                        return;
                    }
                    if (this.focusIndex == 2) {
                        // In the amount field the current key code is checked again. The up, down
                        // and left keys are sent on to the number picker as digit keys when the
                        // raw code matches the listed values.
                        if (key == 3 && TimedEventQueue.getCurrentY() != 50) {
                            --this.focusIndex;
                        } else {
                            if (key == 1 && TimedEventQueue.getCurrentY() != 56) {
                                ++this.focusIndex;
                            } else {
                                if (key == 0 && TimedEventQueue.getCurrentY() != 52) {
                                    // Left deletes the last digit by integer division. For
                                    // example, 1234 becomes 123.
                                    this.numberInput.setValue(this.numberInput.getValue() / 10);
                                } else {
                                    if (key == 12) {
                                        this.numberInput.setValue(0);
                                    } else {
                                        this.numberInput.handleKey(key);
                                    }
                                }
                            }
                        }
                        this.updateAmount();
                        return;
                    }
                    if (key == 3) {
                        if (this.focusIndex > 0) {
                            --this.focusIndex;
                        }
                        return;
                    }
                    if (key == 1) {
                        // There are four fields: 0 is the name, 1 is the currency, 2 is the amount
                        // and 3 is the description. Focus is clamped to that range.
                        if (this.focusIndex < 3) {
                            ++this.focusIndex;
                        }
                        return;
                    }
                    if (key == 0) {
                        if (this.focusIndex == 1 && this.itemData.currency > 0) {
                            --this.itemData.currency;
                        }
                        return;
                    }
                    if (key == 2) {
                        // Currency steps only between 0 and 1 from the keys. Code 2 can still be
                        // drawn by drawScene but cannot be reached here.
                        if (this.focusIndex == 1 && this.itemData.currency <= 0) {
                            ++this.itemData.currency;
                        }
                        return;
                    }
                    if (key == 5) {
                        if (this.focusIndex == 0) {
                            // A native TextField takes over the display. The choice is applied in
                            // commandAction, which reads focusIndex to know which field to fill.
                            this.textField = new TextField("请输入", this.itemData.name, 8, 0);
                            CurrentForm form = CurrentForm.getInstance();
                            form.deleteAll();
                            form.append(this.textField);
                            form.setCommandListener(this);
                            MainMidlet.setScreen(CurrentForm.getInstance());
                            return;
                        }
                        if (this.focusIndex == 3) {
                            // The description editor always opens empty, so the placeholder prompt
                            // is never preloaded into the edit box.
                            this.textField = new TextField("请输入", "", 50, 0);
                            CurrentForm form = CurrentForm.getInstance();
                            form.deleteAll();
                            form.append(this.textField);
                            form.setCommandListener(this);
                            MainMidlet.setScreen(CurrentForm.getInstance());
                            return;
                        }
                    } else {
                        // This clear key empties the focused text field. Only the name and the
                        // description can be cleared.
                        if (key != -1 && TimedEventQueue.getCurrentY() == 12) {
                            if (this.focusIndex == 0) {
                                this.itemData.name = "";
                                return;
                            }
                            if (this.focusIndex == 3) {
                                this.introText = "";
                                return;
                            }
                        }
                    }
                    return;
                }
                return;
            case 2: {
                if (key == 3 && this.rewardList.getCursor() == 0) {
                    this.rewardList.setCursor((short) -1);
                    this.state = 102;
                    return;
                }
                KeyResult result;
                if ((result = this.rewardList.handleKey(key)).code == 0) {
                    // The null test comes after rewardList has already been used, so it never
                    // guards the call.
                    if (this.rewardList.getItemCount() > 0 && this.rewardList != null) {
                        ItemEntry item = this.sessionData.slotsF[this.rewardList.getCursor()];
                        // The pay and refuse options appear only for entries with status 2. Any
                        // other status shows only the details option, which is index 0, so menu
                        // params 1 and 2 cannot be picked for it.
                        String[] labels = item.status == 2 ? this.rewardOptions : new String[]{this.rewardOptions[0]};
                        OptionMenu.getMenu().setItems(labels, GameConfig.halfWidth, this.rewardList.getCursorY());
                        this.state = 105;
                        return;
                    }
                } else {
                    if (result.code == 1) {
                        this.rewardList.setCursor((short) -1);
                        this.state = 102;
                        return;
                    }
                }
                return;
            }
            case 3: {
                KeyResult result;
                if ((result = this.cardList.handleKey(key)).code == 0) {
                    if (this.cardList.getItemCount() > 0) {
                        ItemEntry item = this.sessionData.slotsF[this.cardList.getCursor()];
                        // The claim option is offered only when status is 1. Other statuses get
                        // details only.
                        String[] labels = item.status == 1 ? this.tabLabels : new String[]{this.tabLabels[0]};
                        OptionMenu.getMenu().setItems(labels, GameConfig.halfWidth, this.cardList.getCursorY());
                        this.state = 105;
                        return;
                    }
                } else {
                    if (result.code == 1) {
                        // Type 3 has no tab bar, so backing out of the list closes the scene.
                        TradeScene.imageSet = null;
                        this.pop();
                        return;
                    }
                }
                return;
            }
            default:
        }
    }

    @Override
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == CurrentForm.getInstance().getOkCommand()) {
            if (this.focusIndex == 0) {
                this.itemData.name = this.textField.getString();
            } else {
                if (this.focusIndex == 3) {
                    this.introText = this.textField.getString();
                    // An empty description leaves the wrapped preview unchanged. introText is
                    // still cleared, and the publish step sends "无".
                    if (this.introText.length() > 0) {
                        this.drawIntroText();
                    }
                }
            }
            CurrentForm.getInstance().deleteAll();
            MainMidlet.setScreen(GameCanvas.getInstance());
        } else {
            if (command == CurrentForm.getInstance().getCancelCommand()) {
                CurrentForm.getInstance().deleteAll();
                MainMidlet.setScreen(GameCanvas.getInstance());
            }
        }
    }

    @Override
    public final void render(final Graphics graphics) {
        switch (this.type) {
            case 0:
                if (this.state == 102 || this.state == 101) {
                    this.drawScene(graphics);
                } else {
                    if (this.state == 100 || this.state == 106) {
                        this.drawScene(graphics);
                        ScreenPainter.drawWaitBarLeft(graphics);
                    }
                }
                return;
            case 1:
                if (this.state == 101) {
                    this.drawScene(graphics);
                } else {
                    if (this.state == 108) {
                        this.drawScene(graphics);
                        AmountInput.getInstance().draw(graphics);
                    } else {
                        if (this.state == 106) {
                            this.drawScene(graphics);
                            ScreenPainter.drawWaitBarLeft(graphics);
                        } else {
                            if (this.state == 103) {
                                // The form is drawn behind the result box only when the form stays
                                // open afterwards.
                                if (this.sessionData.typeB > 0) {
                                    this.drawScene(graphics);
                                }
                                MessageBox.getInstance().draw(graphics);
                            }
                        }
                    }
                }
                return;
            case 2:
                if (this.state == 102 || this.state == 101) {
                    this.drawScene(graphics);
                } else {
                    if (this.state == 105) {
                        this.drawScene(graphics);
                        OptionMenu.getMenu().draw(graphics);
                    } else {
                        if (this.state == 104) {
                            this.drawScene(graphics);
                            MessageBox.getAltInstance().draw(graphics);
                        } else {
                            if (this.state == 100 || this.state == 106) {
                                this.drawScene(graphics);
                                ScreenPainter.drawWaitBarLeft(graphics);
                            }
                        }
                    }
                }
                return;
            case 3:
                if (this.state == 101) {
                    this.drawScene(graphics);
                } else {
                    if (this.state == 105) {
                        this.drawScene(graphics);
                        OptionMenu.getMenu().draw(graphics);
                    } else {
                        if (this.state == 104) {
                            this.drawScene(graphics);
                            MessageBox.getAltInstance().draw(graphics);
                        } else if (this.state == 106) {
                            this.drawScene(graphics);
                            ScreenPainter.drawWaitBarLeft(graphics);
                        }
                    }
                }
            default:
        }
    }

    private void drawScene(final Graphics graphics) {
        switch (this.type) {
            case 0:
                ScreenPainter.drawTabBar(graphics, this.state == 102);
                this.listPanel.draw(graphics);
                ScreenPainter.drawStartHint(graphics);
                UiAssets.drawStatusBars(graphics);
                return;
            case 1:
                this.menuPanel.paint(graphics);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                ScreenPainter.drawBorderedRect(graphics, 18, 41, 204, 164, 1645849, 255);
                imageSet.draw(graphics, 30, 55, 11);
                final int rowHeight = FontMetrics.lineHeight + 4;
                // The name box is 8 characters wide plus padding and is centred on the screen. Its
                // width matches the 8-character limit of the TextField.
                UiAssets.drawBox(graphics, GameConfig.halfWidth - 4 * FontMetrics.charWidth - 5, 72, 8 * FontMetrics.charWidth + 10, rowHeight, (this.focusIndex == 0) ? 6311019 : 3285309);
                Painter.drawText(graphics, this.itemData.name, GameConfig.halfWidth - 4 * FontMetrics.charWidth, 74, 16777215);
                imageSet.draw(graphics, 30, 108, 14);
                imageSet.draw(graphics, 30, 138, 12);
                UiAssets.drawBox(graphics, 100, 135, 61, rowHeight, (this.focusIndex == 1) ? 6311019 : 3285309);
                if (this.focusIndex == 1) {
                    ArrowIndicator.getInstance().drawSideArrows(graphics, 101, 145, 162);
                }
                int coinX;
                int coinY;
                if (this.itemData.currency == 0) {
                    Painter.drawText(graphics, "金币", 110, 137, 16777215);
                    // The coin icon follows the two-character currency label. It is offset by two
                    // character widths plus 1 pixel.
                    coinX = 110 + (FontMetrics.charWidth << 1) + 1;
                    coinY = 141;
                    UiAssets.getCoinSheet().draw(graphics, coinX, 141, 0);
                } else if (this.itemData.currency == 1) {
                    Painter.drawText(graphics, "金券", 110, 137, 16777215);
                    coinX = 110 + (FontMetrics.charWidth << 1) + 1;
                    coinY = 141;
                    UiAssets.getCoinSheet().draw(graphics, coinX, 141, 3);
                } else if (this.itemData.currency == 2) {
                    Painter.drawText(graphics, "荣誉", 110, 137, 16777215);
                    coinX = 110 + (FontMetrics.charWidth << 1) + 1;
                    coinY = 140;
                    UiAssets.getCoinSheet().draw(graphics, coinX, 140, 5);
                }
                imageSet.draw(graphics, 30, 176, 13);
                UiAssets.drawBox(graphics, 100, 173, 61, rowHeight, (this.focusIndex == 2) ? 6311019 : 3285309);
                Painter.drawText(graphics, new StringBuffer().append(this.itemData.amount).toString(), 155, 175, 24, 16777215);
                ScreenPainter.drawBorderedRect(graphics, 18, 206, 204, 69, (this.focusIndex == 3) ? 6311019 : 1645849, 255);
                HintOverlay.getInstance().paint(graphics);
                ScreenPainter.drawMessage(graphics);
                UiAssets.drawStatusBars(graphics);
                return;
            case 2:
                ScreenPainter.drawTabBar(graphics, this.state == 102);
                this.rewardList.draw(graphics);
                ScreenPainter.drawStartHint(graphics);
                UiAssets.drawStatusBars(graphics);
                return;
            case 3:
                this.cardList.draw(graphics);
                ScreenPainter.drawStartHint(graphics);
                UiAssets.drawStatusBars(graphics);
            default:
        }
    }

    @Override
    public final void paintDecor(final Graphics graphics, final int x, final int y) {
        // Scenes may clear the shared sprite sheet before a list repaint. Header decoration is
        // skipped until the sheet is loaded again.
        if (TradeScene.imageSet == null) {
            return;
        }
        switch (this.type) {
            case 0:
                imageSet.draw(graphics, x, y, 1);
                imageSet.draw(graphics, x + 64, y, 2);
                // Header cells sit at offsets 0, 64 and 128, which match the item column positions
                // in paintItem.
                imageSet.draw(graphics, x + 128, y, 4);
                break;
            case 1:
                imageSet.draw(graphics, x, y, 1);
                imageSet.draw(graphics, x + 64, y, 2);
                imageSet.draw(graphics, x + 128, y, 4);
                break;
            case 2:
            case 3:
                imageSet.draw(graphics, x, y, 1);
                imageSet.draw(graphics, x + 64, y, 4);
                imageSet.draw(graphics, x + 128, y, 5);
                break;
            default:
        }
    }

    @Override
    public final void paintItem(final Graphics graphics, final int index, final int x, final int y) {
        switch (this.type) {
            case 0:
                final ItemEntry item = this.sessionData.slotsJ[index];
                Painter.drawText(graphics, item.name, x, y, Unit.tierColor(item.nameColor));
                Painter.drawText(graphics, item.label, x + 64, y, Unit.tierColor(item.labelColor));
                // Column layout for type 0 is name, label, then price at x + 128.
                MoneyRenderer.drawPrice(graphics, item.currency, item.amount, x + 128, y);
                break;
            case 2:
                ItemEntry slotF = this.sessionData.slotsF[index];
                Painter.drawText(graphics, slotF.name, x, y, Unit.tierColor(slotF.nameColor));
                MoneyRenderer.drawPrice(graphics, slotF.currency, slotF.amount, x + 64, y);
                // the third column is the hunter's name (0x1103 carries no description)
                Painter.drawText(graphics, slotF.targetName, x + 128, y, 16777215);
                break;
            case 3:
                ItemEntry entry = this.sessionData.slotsF[index];
                Painter.drawText(graphics, entry.name, x, y, Unit.tierColor(entry.nameColor));
                MoneyRenderer.drawPrice(graphics, entry.currency, entry.amount, x + 64, y);
                Painter.drawText(graphics, entry.targetName, x + 128, y, 16777215);
        }
    }

    /**
     * The sheet is static, so every TradeScene instance shares it. Loading again replaces it, and
     * resetState() clears it.
     */
    private static void loadLayout() {
        (TradeScene.imageSet = new SpriteSheet2()).image = UiAssets.loadUiImage("kill");
        SpriteSheet2 sprite = TradeScene.imageSet;
        // frame rectangles {x, y, width, height}
        final short[][] rects = new short[15][];
        final short[] rect0 = new short[4];
        rect0[2] = 85;
        rect0[3] = 13;
        rects[0] = rect0;
        final short[] rect1 = new short[4];
        rect1[0] = 85;
        rect1[2] = 49;
        rect1[3] = 13;
        rects[1] = rect1;
        final short[] rect2 = new short[4];
        rect2[0] = 134;
        rect2[2] = 37;
        rect2[3] = 13;
        rects[2] = rect2;
        final short[] rect3 = new short[4];
        rect3[1] = 13;
        rect3[2] = 72;
        rect3[3] = 13;
        rects[3] = rect3;
        rects[4] = new short[]{72, 13, 26, 13};
        rects[5] = new short[]{98, 13, 25, 13};
        rects[6] = new short[]{123, 13, 36, 13};
        final short[] rect7 = new short[4];
        rect7[1] = 26;
        rect7[2] = 37;
        rect7[3] = 13;
        rects[7] = rect7;
        rects[8] = new short[]{37, 26, 36, 13};
        rects[9] = new short[]{73, 26, 37, 13};
        rects[10] = new short[]{110, 26, 36, 13};
        final short[] rect11 = new short[4];
        rect11[1] = 39;
        rect11[2] = 47;
        rect11[3] = 11;
        rects[11] = rect11;
        rects[12] = new short[]{47, 39, 47, 11};
        rects[13] = new short[]{94, 39, 45, 11};
        final short[] rect14 = new short[4];
        rect14[1] = 50;
        rect14[2] = 107;
        rect14[3] = 11;
        rects[14] = rect14;
        short[][] frames = rects;
        sprite.frames = frames;
    }

    private void drawIntroText() {
        // The wrapped text box is two lines high inside the description frame. It is drawn from
        // HintOverlay in drawScene.
        HintOverlay.getInstance().showWrapped(this.introText, 30, 216, GameConfig.screenWidth - 60, FontMetrics.lineHeight << 1, false);
    }

    private void handleRewardResult(final int key) {
        if (this.type == 3) {
            KeyResult menuResult;
            if ((menuResult = OptionMenu.getMenu().handleKey2(key)).code == 0) {
                final ItemEntry item = this.sessionData.slotsF[this.cardList.getCursor()];
                switch (menuResult.param) {
                    case 0:
                        this.sessionData.hasFlagK = false;
                        this.sessionData.requestDetail(item.id);
                        this.state = 106;
                        return;
                    case 1:
                        StringBuffer buffer;
                        (buffer = new StringBuffer()).append("确认要领取赏金吗？");
                        MessageBox.getAltInstance().setArrowMessage(buffer.toString());
                        this.state = 104;
                    // Option 1 falls through to the default return, after the confirm box is set
                    // up and the state is changed.
                    default:
                        return;
                }
            } else {
                if (menuResult.code == 1) {
                    this.state = 101;
                }
            }
        } else {
            if (this.type == 2) {
                KeyResult menuResult;
                if ((menuResult = OptionMenu.getMenu().handleKey2(key)).code == 0) {
                    final ItemEntry item2 = this.sessionData.slotsF[this.rewardList.getCursor()];
                    StringBuffer buffer;
                    switch (menuResult.param) {
                        case 0:
                            this.sessionData.hasFlagK = false;
                            this.sessionData.requestDetail(item2.id);
                            this.state = 106;
                            return;
                        case 1:
                            // This remembers which action the confirm box is for. It is sent as
                            // the action byte once the box is accepted.
                            this.rewardChoice = 1;
                            (buffer = new StringBuffer()).append("你确认要将赏金给予");
                            buffer.append(MarkupText.itemTextTag(Unit.tierColor(item2.targetColor), item2.targetName));
                            buffer.append("?");
                            MessageBox.getAltInstance().setArrowMessage(buffer.toString());
                            this.state = 104;
                            return;
                        case 2:
                            this.rewardChoice = 2;
                            (buffer = new StringBuffer()).append("你确认拒绝将赏金给予");
                            buffer.append(MarkupText.itemTextTag(Unit.tierColor(item2.targetColor), item2.targetName));
                            buffer.append("?这些赏金将由系统收取，无法退回。");
                            MessageBox.getAltInstance().setArrowMessage(buffer.toString());
                            this.state = 104;
                    }
                } else {
                    if (menuResult.code == 1) {
                        this.state = 101;
                    }
                }
            }
        }
    }

    private void handlePaymentResult(final int key) {
        switch (this.type) {
            case 2: {
                KeyResult menuResult;
                if ((menuResult = MessageBox.getAltInstance().handleKey2(key)).code == 0) {
                    this.sessionData.hasFlagO = false;
                    final ItemEntry item = this.sessionData.slotsF[this.rewardList.getCursor()];
                    // The cursor still points at the row the menu was opened for, because list
                    // keys are ignored while the state is 104.
                    this.sessionData.sendItemAction(item.id, this.rewardChoice);
                    this.state = 106;
                } else {
                    if (menuResult.code == 1) {
                        this.state = 101;
                    }
                }
                break;
            }
            case 3: {
                KeyResult menuResult;
                if ((menuResult = MessageBox.getAltInstance().handleKey2(key)).code == 0) {
                    this.sessionData.hasFlagO = false;
                    final ItemEntry item = this.sessionData.slotsF[this.cardList.getCursor()];
                    // A claim always sends action 0.
                    this.sessionData.sendItemAction(item.id, (byte) 0);
                    this.state = 106;
                    return;
                }
                if (menuResult.code == 1) {
                    this.state = 101;
                }
            }
        }
    }

    private void updateAmount() {
        this.itemData.amount = this.numberInput.getValue();
    }

    /**
     * These static accessors let code outside the class read the paging fields without making them
     * visible.
     */
    static int getPrevValue(TradeScene tradeScene) {
        return tradeScene.prevValue;
    }

    static byte getMode(TradeScene tradeScene) {
        return tradeScene.mode;
    }

    static int getMaxValue(TradeScene tradeScene) {
        return tradeScene.maxValue;
    }
}
