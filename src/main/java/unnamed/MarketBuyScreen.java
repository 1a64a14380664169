/*
 * Runs the market purchase screen as a state machine held in the inherited state field, with phase
 * holding the state to return to after a wait or a message. onEnter sends catalogue request 0 and
 * waits in state 100. update, polled each frame, watches flags on the shared EntityUpdatePacket
 * handler: it builds the category tree, installs a search page, or reports a purchase reply. onKey
 * moves focus between the tab bar (102), the tree (0) and the result list (101), sends search
 * request 6 and purchase request 4, and steps through the detail (110), confirm (104) and message
 * (103) boxes. render draws from the same states.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class MarketBuyScreen extends Screen implements ActionListener,
        NodeRenderer, CommandListener {
    /**
     * Passed to ScreenPainter.loadPages on entry and exit here and by MarketSellScreen, so both
     * market screens load the same tab pages.
     */
    public static final byte[] VERSION = { 75, 76, 1 };

    /**
     * Sprite sheet of category icons, each 23 by 11 pixels. It is loaded in onEnter, read by
     * renderNode, and released when the screen closes from the tab bar.
     */
    private static Image consignMenuImage;

    /** Category tree panel. */
    private ListPanel itemMenu;

    /** Search-result list panel. */
    private RankPanel itemListView;

    /* Page navigation. */
    private short scrollPos;
    /**
     * Fixed at 30 in onEnter. It is sent as the page length in each search request and is used to
     * step scrollPos and to compute page numbers.
     */
    private byte pageSize;
    /**
     * Total matches reported by the last search page. It starts at 1 so the page indicator reads 1
     * of 1 before any search, since (1 + 30 - 1) / 30 = 1.
     */
    private int totalCount;

    /* Selection state. */
    private byte selectedItemId;
    /**
     * Child slot of the selected tree node, or -1 when a top-level category is selected so the
     * search is not narrowed further.
     */
    private byte selectedSlot;
    /**
     * Start index for the next search request. It is copied into scrollPos only when that page
     * arrives, so a pending request leaves the shown page number unchanged.
     */
    private short selectedIndex;

    /** Search keyword \u2014 persisted across visits. */
    private static String searchKeyword = "";
    /** Search type picker \u2014 persisted across visits. */
    private static byte searchTypeIndex = 0;

    /**
     * When false, sendSearchRequest sends an empty keyword and type -1. It is set true only by the
     * search hotkey and set false by choosing a tree node with key 5 or 21.
     */
    private boolean searchActive;
    private byte initState = 0;
    /**
     * State number used while waiting for a purchase reply; update and render compare against it.
     */
    private byte refreshState = 1;
    private byte mode;
    private ItemBag itemList;
    private String[] typeNames = { "\u54c1\u8d28", "\u666e\u901a", "\u4f20\u8bf4",
            "\u5957\u88c5", "\u7a00\u6709", "\u9b54\u6cd5", "\u8d85\u5f3a",
            "\u7b26\u8bed" };
    /**
     * Parallel to typeNames. searchTypeIndex picks the code written into the search packet, and
     * slot 0 holds -1.
     */
    private byte[] typeCodes = { -1, 0, 1, 2, 3, 4, 5, 6 };
    private TextField keywordField;
    /**
     * Shared reply handler from MessageRouter. This screen clears hasHeader, hasList and hasInfo
     * before sending and after consuming, so a reply left from an earlier request is not mistaken
     * for the new one.
     */
    private EntityUpdatePacket tradeData;
    private MessageBox messageBox;

    /** Label for the consignment price. */
    private String priceLabel = "\u5bc4\u5356\u4ef7:";

    // \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 Logic \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014

    /**
     * Handle response packets and advance the FSM.
     * <ul>
     * <li>INIT \u2192 catalogue header received \u2192 build menu</li>
     * <li>SEARCHING \u2192 search results received \u2192 populate list</li>
     * <li>BUYING \u2192 purchase result received \u2192 show outcome</li>
     * </ul>
     */
    public final void update() {
        // State 100 waits for the catalogue. Once the header arrives, the tree becomes the
        // category menu with this screen as its node renderer, an empty 30-slot result list is
        // created, and focus goes to the tab bar.
        if (super.state == 100) {
            if (this.tradeData.hasHeader) {
                this.tradeData.hasHeader = false;
                this.itemMenu = this.tradeData.entryTree;
                this.itemMenu.setRenderer(this);
                this.itemMenu.setActive(false);
                // Sets the item-id and slot filters from the tree's initial selection, so later
                // search requests have filter bytes even before the player picks a node.
                selectCurrentItem();
                this.itemList = new ItemBag((short) 30);
                this.itemListView = new RankPanel(this.itemList);
                this.itemListView.setActive(false);
                this.itemListView.setActionListener(this);
                super.state = 102;
            }
        } else if (super.state == 106) {
            // State 106 means a search page has arrived. scrollPos takes the requested start index
            // and the list view is rebuilt over the new bag.
            if (this.tradeData.hasList) {
                this.tradeData.hasList = false;
                this.totalCount = this.tradeData.listCount;
                this.scrollPos = this.selectedIndex;
                this.itemList = this.tradeData.listMap;
                this.itemListView.reset(this.itemList);
                // Returns to the state saved in phase. After a successful purchase phase is 103,
                // so the success message shows over the refreshed list; phase then becomes 101, so
                // dismissing the message goes back to the list.
                super.state = super.phase;
                if(super.state == 103) {
                    super.phase = 101;
                }
            }
        } else if (super.state == this.refreshState && this.tradeData.hasInfo) {
            // infoCode 0 means the purchase succeeded; any other value shows the server's infoText
            // instead.
            this.tradeData.hasInfo = false;
            byte buyResult = this.tradeData.infoCode;
            StringBuffer result = new StringBuffer();
            if (buyResult == 0) {
                // The bought item's name is read at the list cursor. The cursor is still on the
                // confirmed row because the list is only rebuilt when the refresh arrives.
                int cursorPos = this.itemListView.getSelectedIndex();
                Item2 boughtItem = this.itemList.get(cursorPos);
                result.append("\u8d2d\u4e70\u7269\u54c1\u3010");
                result.append(boughtItem.getName());
                result.append("\u3011\u6210\u529f\u3002");
                // Re-requests the current page with the same filters and start index so the bought
                // item drops out of the list. The message box is built now but shown only once
                // that page arrives.
                sendSearchRequest();
                this.messageBox = new MessageBox();
                messageBox.setOkMessage(result.toString());
                super.phase = 103;
                super.state = 106;
            } else {
                result.append(this.tradeData.infoText);
                this.messageBox = new MessageBox();
                messageBox.setOkMessage(result.toString());
                // On failure no refresh is sent. The message shows at once, and dismissing it
                // returns to the list (101).
                super.phase = 101;
                super.state = 103;
            }
        }
    }

    /**
     * Read the currently selected tree node and store the item-id / slot
     * filter bytes, ready for the next search request.
     */
    private void selectCurrentItem() {
        TreeNode node = this.itemMenu.findSelected();
        ChoiceItem leaf = (node != null ? (ChoiceItem) node : null);
        // A top-level node supplies its own slot as the item id, with no slot filter. A child
        // supplies its parent's slot as the item id and its own slot as the filter; for example,
        // child slot 3 under parent slot 2 sends item id 2 and slot 3.
        if (leaf.getParent() == null) {
            this.selectedItemId = leaf.slot;
            this.selectedSlot = -1; // \u2014 no filter
        } else {
            this.selectedItemId = ((ChoiceItem) leaf.getParent()).slot;
            this.selectedSlot = leaf.slot;
        }
        // Any new selection restarts from the first page.
        this.selectedIndex = 0;
    }

    // \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 Lifecycle \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014

    /**
     * Load assets, initialise state, and send the initial catalogue
     * request to the server.
     */
    public final void onEnter() {
        consignMenuImage = UiAssets.loadUiImage("consignmenu");
        this.tradeData = MessageRouter.getBagHandler();
        // Prepares ConsignScreen.consignData, which drawFrame draws its labels and type picker
        // from.
        ConsignScreen.initConsignData();
        this.scrollPos = 0;
        this.pageSize = 30;
        this.totalCount = 1;
        ScreenPainter.loadPages(VERSION);

        this.mode = 0;
        // Clears flags left from an earlier visit so update waits for fresh replies.
        this.tradeData.hasHeader = false;
        this.tradeData.hasList = false;
        NetMessage packet = new NetMessage();
        // Request 0 carries no payload. Its reply is expected to set hasHeader and entryTree,
        // which update reads in state 100.
        packet.setId(0);
        this.tradeData.writeTo(packet);
        // Stays -1 until selectCurrentItem runs when the catalogue arrives.
        this.selectedItemId = -1;
        super.state = 100;
    }

    /**
     * Callback for the keyword-input form \u2014 save the text and return
     * to the game canvas.
     */
    public final void commandAction(Command cmd, Displayable d) {
        // OK stores the typed text in the static keyword, so it is kept across visits. Both OK and
        // cancel empty the shared form before returning to the game canvas, because the hotkey
        // refills the form each time it opens.
        if (cmd == CurrentForm.getInstance().getOkCommand()) {
            searchKeyword = this.keywordField.getString();
            ((Form) CurrentForm.getInstance()).deleteAll();
            MainMidlet.setScreen(GameCanvas.getInstance());
        } else if (cmd == CurrentForm.getInstance().getCancelCommand()) {
            ((Form) CurrentForm.getInstance()).deleteAll();
            MainMidlet.setScreen(GameCanvas.getInstance());
        }
    }

    /**
     * Top-level key dispatch.  Certain global shortcuts (search, type
     * cycle, page flip) are intercepted here; other keys are forwarded
     * to the active sub-component based on the current FSM state.
     */
    public final void onKey(int key) {
        int cursorRow;
        // Global hotkeys: only active in panel-focus states
        if (super.state == 102 || super.state == 0 || super.state == 101) {
            cursorRow = TimedEventQueue.getCurrentY();
            // These shortcuts are keyed on TimedEventQueue.getCurrentY() rather than on key itself. Any
            // key other than -1 triggers them while that value is 49, 50 or 51.
            if (key != -1 && cursorRow == 49) {
                // 49 \u2014 open the keyword input form
                this.keywordField = new TextField("\u641c\u7d22\u5173\u952e\u5b57",
                        searchKeyword, 5, TextField.ANY);
                // The field is prefilled with the last keyword and limited to 5 characters.
                Form kwForm = CurrentForm.getInstance();
                kwForm.deleteAll();
                kwForm.append(this.keywordField);
                kwForm.setCommandListener(this);
                MainMidlet.setScreen(CurrentForm.getInstance());
                return;
            }
            // The index wraps through the 8 entries of typeNames, for example from 7 back to 0,
            // and drawFrame shows picker sprite 8 + index.
            if (key != -1 && cursorRow == 50) {
                // 50 \u2014 cycle the search type
                searchTypeIndex = (byte) ((searchTypeIndex + 1)
                        % typeNames.length);
                return;
            }
            if (key != -1 && cursorRow == 51) {
                // 51 \u2014 search (requires tree selection first)
                if (super.state == 102) {
                    // In the tab-bar state no tree node has been chosen yet, so a prompt is shown
                    // instead; phase keeps 102 so dismissing it returns there.
                    this.messageBox = new MessageBox();
                    messageBox.setOkMessage("\u8bf7\u9009\u62e9\u641c\u7d22\u7269\u54c1\u7684\u7c7b\u578b");
                    super.phase = super.state;
                    super.state = 103;
                    return;
                }
                // From the tree or the list, the current node is reread and the search starts at
                // index 0. phase records where update should return once results arrive.
                selectCurrentItem();
                this.selectedIndex = 0;
                super.phase = super.state;
                this.searchActive = true;
                sendSearchRequest();
                return;
            }
            // Keys 11 and 12 flip pages by requesting start index scrollPos minus or plus
            // pageSize. With pageSize 30, scrollPos 30 and totalCount 75, next requests 60 because
            // 60 < 75, and previous requests 0. From 60, next is refused because 90 >= 75.
            if (key == 11) {
                // previous page
                super.phase = super.state;
                if (this.scrollPos - this.pageSize >= 0) {
                    this.selectedIndex = (short) (this.scrollPos - this.pageSize);
                    super.phase = super.state;
                    sendSearchRequest();
                }
                return;
            }
            if (key == 12) {
                // next page
                super.phase = super.state;
                if (this.scrollPos + this.pageSize < this.totalCount) {
                    this.selectedIndex = (short) (this.scrollPos + this.pageSize);
                    super.phase = super.state;
                    sendSearchRequest();
                }
                return;
            }
            if (key == 22 && super.state == 102) {
                this.pop();
                return;
            }
        }
        if (super.state == 102) {
            int key2 = key;
            MarketBuyScreen ths = this;
            // ScreenPainter interprets tab-bar keys. Code 0 with param 97 or 101 moves focus into
            // the tree, param 99 pushes a ConsignScreen onto the previous stack, and code 1 closes
            // the screen.
            KeyResult pageCmd = ScreenPainter.handlePageCommand(key2);
            switch (pageCmd.code) {
            case 0:
                if (pageCmd.param == 97 || pageCmd.param == 101) {
                    ths.itemMenu.setActive(true);
                    ths.state = 0;
                } else if (pageCmd.param == 99) {
                    ths.previous.push(new ConsignScreen());
                }
                break;
            case 1:
                // Before popping, the handler's result arrays, the handler reference and the
                // static icon sheet are released.
                ths.tradeData.listIds = null;
                ths.tradeData.listMap = null;
                ths.tradeData.listFlags = null;
                ths.tradeData.listValues = null;
                ths.tradeData.listNames = null;
                consignMenuImage = null;
                ths.tradeData = null;
                ths.pop();
                break;
            default:
                break;
            }
            return;
        }
        if (super.state == 0) {
            int key3 = key;
            MarketBuyScreen ths = this;
            // In the tree, 22 returns to the tab bar, and 5 or 21 runs a filter-only search from
            // index 0. Other keys go to the tree, and only keys it leaves unhandled (null) move
            // focus: 3 goes to the tab bar, and 2 goes into the list if it has rows.
            if (key3 == 22) {
                ths.itemMenu.setActive(false);
                ths.state = 102;
            } else if (key3 == 5 || key3 == 21) {
                ths.selectCurrentItem();
                ths.selectedIndex = 0;
                ths.phase = ths.state;
                ths.searchActive = false;
                ths.sendSearchRequest();
            } else {
                KeyResult panelResult = ths.itemMenu.handleKey2(key3);
                if (panelResult == null) {
                    if (key3 == 3) {
                        ths.itemMenu.setActive(false);
                        ths.state = 102;
                    } else if (key3 == 2) {
                        if (ths.itemListView.getCount() > 0) {
                            ths.itemMenu.setActive(false);
                            ths.itemListView.setActive(true);
                            ths.state = 101;
                        }
                    }
                }
            }
        } else if (super.state == 101) {
            int key4 = key;
            MarketBuyScreen ths = this;
            // A code 0 result opens the detail box for the row under the cursor. The description,
            // the price from listFlags and listValues, and the seller from listNames are all
            // indexed by the same cursor position.
            KeyResult faceResult = ths.itemListView.handleKey(key4);
            if (faceResult != null) {
                if (faceResult.code == 0) {
                    int cursorPos = ths.itemListView.getSelectedIndex();
                    Item2 selected = ths.itemList.get(cursorPos);
                    StringBuffer desc = selected.data.describeFull(null, (byte) -1, true);
                    desc.append("/m");
                    desc.append("\u5bc4\u5356\u4ef7:");
                    desc.append(ScreenPainter.localize(MoneyRenderer.formatCoin((int) ths.tradeData.listFlags[cursorPos], ths.tradeData.listValues[cursorPos])));
                    desc.append("/m");
                    desc.append("\u51fa\u552e\u8005:");
                    desc.append(ths.tradeData.listNames[cursorPos]);
                    MessageBox.getAltInstance().setArrowMessageWithStyle(desc.toString(), (byte) 1);
                    ths.state = 110;
                }
            } else if (key4 == 3) {
                ths.itemListView.setActive(false);
                ths.state = 102;
            } else if (key4 == 0) {
                ths.itemListView.setActive(false);
                ths.itemMenu.setActive(true);
                ths.state = 0;
            }
            // Key 22 is checked after the other branches, so it returns focus to the tree even
            // when the list handled the key.
            if (key4 == 22) {
                ths.itemListView.setActive(false);
                ths.itemMenu.setActive(true);
                ths.state = 0;
            }
        } else if (super.state == 110) {
            int key5 = key;
            MarketBuyScreen ths = this;
            // Confirming the detail box builds the purchase question. Items of rank 100, 200, 300
            // or 400 get a fixed warning text instead of the item name, and the price is appended
            // in both cases.
            KeyResult altResult = MessageBox.getAltInstance().handleKey2(key5);
            if (altResult.code == 0) {
                int selectedIndex = ths.itemListView.getSelectedIndex();
                Item2 selectedItem = ths.itemList.get(selectedIndex);
                StringBuffer confirmMsg = new StringBuffer();
                if (selectedItem.getRank() == 100
                        || selectedItem.getRank() == 200
                        || selectedItem.getRank() == 300
                        || selectedItem.getRank() == 400) {
                    confirmMsg
                            .append("\u8d2d\u4e70\u540e\u8fd9\u4ef6\u7269\u54c1\u5c06\u53d8\u6210\u89d2\u8272\u7ed1\u5b9a\uff0c\u786e\u5b9a\u8981\u8d2d\u4e70\u5417\uff1f");
                } else {
                    confirmMsg.append("\u786e\u5b9a\u8981\u8d2d\u4e70\u3010");
                    confirmMsg.append(selectedItem.getName());
                    confirmMsg.append("\u3011\u5417\uff1f");
                }
                confirmMsg.append("/m");
                confirmMsg.append("\u4ef7\u683c:");
                confirmMsg
                        .append(ScreenPainter.localize(MoneyRenderer.formatCoin((int) ths.tradeData.listFlags[selectedIndex], ths.tradeData.listValues[selectedIndex])));
                MessageBox.getAltInstance().setArrowMessage(
                        confirmMsg.toString());
                ths.state = 104;
            } else if (altResult.code == 1) {
                ths.state = 101;
            }
        } else if (super.state == 104) {
            int key6 = key;
            MarketBuyScreen ths = this;
            KeyResult result = MessageBox.getAltInstance().handleKey2(key6);
            if (result.code == 0) {
                int selectedIndex = ths.itemListView.getSelectedIndex();
                // hasInfo is cleared before request 4 goes out so update reacts only to this
                // purchase's reply. The packet carries the account and role ids from
                // Screen.context and the listing id from listIds at the cursor.
                ths.tradeData.hasInfo = false;
                short accountId = Screen.context.getX();
                short roleId = Screen.context.getY();
                int goodsId = ths.tradeData.listIds[selectedIndex];
                NetMessage packet = new NetMessage();
                packet.setId(4);
                packet.setPayload(new byte[20]);
                packet.writeShort(accountId);
                packet.writeShort(roleId);
                packet.writeInt(goodsId);
                ths.tradeData.writeTo(packet);
                // Waits in refreshState, which update polls for the purchase reply.
                ths.state = ths.refreshState;
            } else if (result.code == 1) {
                ths.state = 101;
            }
        } else if (super.state == 103
                && messageBox.handleKey2(key).code == 1) {
            // Dismissing the message with code 1 returns to the state saved in phase.
            super.state = super.phase;
        }
    }

    /**
     * Send a search request with the current keyword, type, and cursor.
     */
    private void sendSearchRequest() {
        // Clearing hasList here makes update in state 106 wait for this page rather than an older
        // one.
        this.tradeData.hasList = false;
        short accountId = Screen.context.getX();
        short roleId = Screen.context.getY();
        // Filter-only searches send an empty keyword and type -1, whatever the keyword and picker
        // currently show.
        String keyword = this.searchActive ? searchKeyword : "";
        byte typeCode = this.searchActive ? this.typeCodes[searchTypeIndex]
                : (byte) -1;
        NetMessage packet = new NetMessage();
        packet.setId(6);
        packet.setPayload(new byte[30]);
        packet.writeShort(accountId);
        packet.writeShort(roleId);
        // Fields go out in this order: account id, role id, item id, slot, keyword, type code,
        // start index, page size.
        packet.writeByte(this.selectedItemId);
        packet.writeByte(this.selectedSlot);
        packet.writeString(keyword);
        packet.writeByte(typeCode);
        packet.writeShort(this.selectedIndex);
        packet.writeByte(this.pageSize);
        this.tradeData.writeTo(packet);
        // Callers set phase before calling, because update returns to phase when the page arrives.
        super.state = 106;
    }

    /**
     * Render based on the current FSM state.  The tab bar is always
     * drawn.  While waiting for the server a loading bar is shown,
     * over the frame once the menu exists.
     */
    public final void render(Graphics g) {
        ScreenPainter.drawTabBar(g, super.state == 102);
        // In state 100 the menu does not exist yet, so only the wait bar is drawn; states 106 and
        // refreshState draw the frame underneath it.
        if (super.state == 100) {
            ScreenPainter.drawWaitBarLeft(g);
        } else if (super.state == 102 || super.state == 0
                || super.state == 101) {
            drawFrame(g);
        } else if (super.state == 106
                || super.state == this.refreshState) {
            drawFrame(g);
            ScreenPainter.drawWaitBarLeft(g);
        } else if (super.state == 110
                || super.state == 104) {
            drawFrame(g);
            MessageBox.getAltInstance().draw(g);
        } else if (super.state == 103) {
            drawFrame(g);
            messageBox.draw(g);
        }
    }

    /**
     * Draw the standard list frame with all sub-panel contents:
     * category menu, money, page number, result list and search controls.
     */
    private void drawFrame(Graphics g) {
        ScreenPainter.drawFrame(g, 8, 24, 224, 259, 6709100);
        this.itemMenu.drawFrame(g);
        this.itemMenu.draw(g);
        // Money display
        if (MoneyRenderer.mode == 1) {
            MoneyRenderer.drawMoneyBox(g, GameConfig.halfWidth);
        } else {
            MoneyRenderer.drawCurrentMoney(g);
        }
        ConsignScreen.consignData.draw(g, 89, 237, 0);
        ConsignScreen.consignData.draw(g, 178, 237, 1);
        // Current page and page count
        if (this.pageSize > 0 && this.totalCount > 0) {
            // The guard prevents division by zero. The current page is scrollPos / pageSize + 1
            // and the page count rounds up: scrollPos 60, pageSize 30 and totalCount 75 give page
            // 3 of (75 + 29) / 30 = 3.
            ScreenPainter.drawStackedNumbers(g, 0, this.scrollPos / this.pageSize + 1,
                    (this.totalCount + this.pageSize - 1) / this.pageSize,
                    152, 240);
        }
        ScreenPainter.drawStartHint(g);
        // List panel
        this.itemListView.draw(g);

        // Search text box
        ConsignScreen.consignData.draw(g, 15, 41, 5);
        Painter.fillRect(g, 50, 36, 74, 21, 3219516);
        Painter.drawText(g, searchKeyword, 53, 39, 16777215);

        // Search type picker
        ConsignScreen.consignData.draw(g, 135, 41, 6);
        Painter.fillRect(g, 145, 36, 35, 21, 3219516);
        // Picker sprites start at frame 8, so searchTypeIndex 0 to 7 uses frames 8 to 15.
        ConsignScreen.consignData.draw(g, 151, 41, 8 + searchTypeIndex);
        ConsignScreen.consignData.draw(g, 186, 41, 7);
    }

    // \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 ActionListener / NodeRenderer callbacks \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014

    /**
     * Render a category tree node \u2014 either a leaf or a parent
     * category \u2014 as a button with an icon.
     */
    public final void renderNode(Graphics g, int x, int y, boolean selected,
            TreeNode node) {
        ChoiceItem item = (ChoiceItem) node;
        // Parent nodes get a 62-pixel button with an expand marker. Leaves are shifted right by a
        // net 1 pixel (minus 10, plus 11) and drawn 51 pixels wide.
        boolean hasChildren = node.getFirstChild() != null;
        int btnWidth;
        if (hasChildren) {
            btnWidth = 62;
        } else {
            x -= 10;
            x += 11;
            btnWidth = 51;
        }
        // The highlighted fill appears only while the tree has focus, so the selected node looks
        // plain when focus is elsewhere.
        if (selected && this.itemMenu.isActive()) {
            Painter.fillRect(g, x, y, btnWidth, 18, 1251604);
            ScreenPainter.drawCornerPair(g, x, y - 1, btnWidth - 1);
        } else {
            Painter.fillRect(g, x, y, btnWidth, 18, 9406567);
            Painter.fillRect(g, x + 1, y + 2, btnWidth - 2, 14, 1251604);
            Painter.fillRect(g, x + 2, y + 1, btnWidth - 4, 16, 1251604);
        }
        // Selected nodes use tier and other nodes use cost as a 1-based icon number. The sheet is
        // 6 icons wide, so icon index 7 is cut from column 1, row 1, at (23, 11).
        int iconIdx = (selected ? item.tier : item.cost) - 1;
        int iconX;
        int iconY;
        if (hasChildren) {
            // Uses marker frame 0 when the node is checked, else frame 1.
            UiAssets.getExpandSheet().draw(g, x + 2, y + 4,
                    node.getChecked() ? 0 : 1);
            iconX = x + 18;
            iconY = y + 3;
        } else {
            iconX = x + 14;
            iconY = y + 3;
        }
        Painter.drawImage(g, consignMenuImage, iconX, iconY,
                iconIdx % 6 * 23, iconIdx / 6 * 11, 23, 11);
    }

    /**
     * Paint one item in the result list.
     * @param g      graphics context
     * @param index  slot index in the list
     * @param cx     x position
     * @param cy     y position
     */
    public final void paintItem(Graphics g, int index, int cx, int cy) {
        // index addresses both itemList and the handler's listFlags and listValues, so those
        // arrays must stay in the same order as the bag.
        Item2 item = this.itemList.get(index);
        ItemDrawer.drawItemInfo(g, item.getName(),
                priceLabel, this.tradeData.listFlags[index],
                this.tradeData.listValues[index], cx, cy,
                item.getWeaponSlot());
    }

    // \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 Cleanup \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014

    public final void onExit() {
        // Reloads the same VERSION pages as onEnter when the screen is left.
        ScreenPainter.loadPages(VERSION);
    }
}
