/*
 * A dialog that runs a request and reply exchange with the handler returned by
 * MessageRouter.getRankHandler() for one NPC position, in one of three modes. Each constructor
 * either sends a request and waits in S_LOADING, or, in MODE_PAIR with a nonzero enchant, builds a
 * one-entry list at once. update() polls reply flags on the shared session object, clears each
 * flag it consumes, builds the matching list view and moves the state. handleInput turns key
 * results into further requests or KeyResults for the caller, and paint draws according to the
 * state. Accepted choices are left in resultName/resultType or pendingIndex/selectedLabel, and the
 * static accessors let ItemListView and OptionList read the dialog's private fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemDialog extends BasePanel2 {
    private static final byte MODE_ITEM   = 1;    // item list selection
    private static final byte MODE_PAIR   = 2;    // entries of the given item
    private static final byte MODE_SLOT   = 3;    // entries grouped by type
    /**
     * paint has cases only for 100, 101, 103 and 106, so nothing is drawn while the state is
     * S_BROWSE or S_CONFIRM.
     */
    private static final byte S_LOADING  = 100;
    private static final byte S_SELECT   = 101;
    private static final byte S_INFO     = 103;
    /**
     * Entered after a choice or description request is sent, while the dialog waits for the reply
     * flag that update() handles.
     */
    private static final byte S_RESPOND  = 106;
    private static final byte S_BROWSE   = 110;
    private static final byte S_CONFIRM  = 113;

    /**
     * Shared with the network side: outgoing requests go through it, and its reply flags and
     * arrays are read by update(), handleInput and the list views.
     */
    private ItemState session;                     // network handler holding the item data
    private OptionList optionList;              // option list view
    private byte state;
    private SpriteSheet2 owner;
    private byte mode;                          // one of the MODE_ constants
    public String selectedName;                 // chosen type name in slot mode
    private String[] itemNames;                  // distinct types for slot mode
    private String[] optionKeys;           // labels of the chosen type
    protected String resultName;             // result: resolved name
    protected String resultType;             // result: type key
    private Item2 item;                     // item the dialog was opened for
    /**
     * In MODE_ITEM this indexes session.listTypes and in MODE_SLOT it indexes itemNames; while it
     * is -1, paint and handleInput work on the first-level list, otherwise on the second-level
     * one.
     */
    protected int selectedIndex;                    // selected item index (-1 = none)
    protected int pendingIndex;                   // entry accepted by the server in item list mode
    protected String selectedLabel;                // label of that entry
    private ItemListView itemView;                // item list view
    private NpcSprite playerInfo;              // position source for reloading the list

    public final byte getState() { return this.state; }

    /**
     * Constructor for the item list mode; requests the list from the server.
     */
    public ItemDialog(NpcSprite npc, SpriteSheet2 owner, byte mode) {
        // The mode argument is not read here; this constructor always works in MODE_ITEM.
        this.mode = MODE_ITEM;
        this.session = MessageRouter.getRankHandler();
        this.owner = owner;
        this.selectedIndex = -1;
        this.pendingIndex = -1;
        BasePacket session = this.session;
        short x = npc.getX(), y = npc.getY();
        NetMessage pkt = new NetMessage();
        // Request 5128 carries the NPC's x and y as two shorts; update() builds the ItemListView
        // when the reply sets session.hasList.
        pkt.setId(5128);
        pkt.setPayload(new byte[2]);
        pkt.writeShort(x);
        pkt.writeShort(y);
        session.writeTo(pkt);
        this.state = S_LOADING;
    }

    /**
     * Constructor for MODE_PAIR or MODE_SLOT.
     * In MODE_PAIR an entry already present on the item is offered directly;
     * otherwise the entries are requested from the server.
     */
    public ItemDialog(NpcSprite npc, Item2 item, SpriteSheet2 owner, byte mode) {
        this.mode = mode;
        this.item = item;
        this.owner = owner;
        this.session = MessageRouter.getRankHandler();
        if (mode == MODE_SLOT) {
            // The NPC is kept so that keys 5 and 21 in S_BROWSE can send the same request again.
            this.playerInfo = npc;
            this.selectedIndex = -1;
            this.pendingIndex = -1;
            // The flag is cleared before sending, so a hasSlots value left over from an earlier
            // reply cannot be taken as the answer to this request.
            this.session.hasSlots = false;
            this.session.sendMove(npc.getX(), npc.getY(), item.getTypeId());
            this.state = S_LOADING;
        } else {
            Enchant ench = item.data.getEnchant();
            // An enchant with a nonzero value is written into the session's slot arrays as a
            // single entry, and the list is shown with no server round trip.
            if (ench != null && ench.value != 0) {
                this.session.slotCount = 1;
                this.session.slotNames = new String[]{ench.name};
                this.session.slotLabels = new String[]{ench.text};
                this.optionList = null;
                this.optionList = new OptionList(this, this.session.slotCount, 6);
                this.state = S_SELECT;
            } else {
                this.session.hasSlots = false;
                this.session.sendMove(npc.getX(), npc.getY(), item.getTypeId());
                this.state = S_LOADING;
            }
        }
    }

    public final void update() {
        // Only the flags of the current mode are checked. Several flags can be handled in one
        // call, in the order written, so a later one overrides the state set by an earlier one.
        switch (this.mode) {
            case 1:
                if (this.session.hasList != false) {
                    this.session.hasList = false;
                    this.itemView = null;
                    this.itemView = new ItemListView(this);
                    this.state = S_SELECT;
                }
                // The second-level list for MODE_ITEM has session.pairCount rows and uses frame
                // style 7. The item lists of the other modes use style 6.
                if (this.session.hasPairs != false) {
                    this.session.hasPairs = false;
                    this.optionList = null;
                    this.optionList = new OptionList(this, this.session.pairCount, 7);
                    this.state = S_SELECT;
                }
                if (this.session.hasEffect != false) {
                    this.session.hasEffect = false;
                    // effectKind 1 shows the effect item's own description. Any other kind shows a
                    // fixed message.
                    if (this.session.effectKind == 1) {
                        String text = this.session.effectItem.describe().toString();
                        MessageBox.getInstance().setOkMessage(text);
                    } else {
                        MessageBox.getInstance().setOkMessage("\u7269\u54c1\u4fe1\u606f\u672a\u77e5..");
                    }
                    this.state = S_INFO;
                }
                if (this.session.hasAttrs != false) {
                    this.session.hasAttrs = false;
                    this.session.bonus = null;
                    // A positive attrs.type means the server refused, and its text is shown.
                    // Otherwise the pair under the cursor is recorded as accepted and the state is
                    // left as it is.
                    if (this.session.attrs.type > 0) {
                        MessageBox.getInstance().setOkMessage(this.session.attrs.text);
                        this.state = S_INFO;
                        return;
                    }
                    this.pendingIndex = this.optionList.getCursor();
                    this.selectedLabel = this.session.pairValues[this.pendingIndex];
                }
                break;
            case 2:
            case 3:
                if (this.session.hasSlots != false) {
                    this.session.hasSlots = false;
                    this.optionList = null;
                    // This builds the distinct descriptions in first-seen order. For each entry,
                    // arr is scanned until an empty cell (the entry is appended and c is counted)
                    // or an equal string (the entry is skipped). For example, {A, B, A, C} gives
                    // arr {A, B, C, null}, c = 3 and itemNames {A, B, C}. An empty array gives a
                    // list with zero rows.
                    if (this.mode == MODE_SLOT) {
                        String[] types = this.session.slotDescriptions;
                        ItemDialog self = this;
                        int len = types.length;
                        int c = 0;
                        String[] arr = new String[len];
                        for (int i = 0; i < len; i++) {
                            for (int j = 0; j < len; j++) {
                                if (arr[j] == null) {
                                    arr[j] = types[i];
                                    c++;
                                    break;
                                }
                                if (arr[j].equals(types[i])) break;
                            }
                        }
                        self.itemNames = new String[c];
                        System.arraycopy(arr, 0, self.itemNames, 0, c);
                        this.optionList = new OptionList(this, (short)this.itemNames.length, 6);
                    } else {
                        this.optionList = new OptionList(this, this.session.slotCount, 6);
                    }
                    this.state = S_SELECT;
                }
                if (this.session.hasDesc != false) {
                    this.session.hasDesc = false;
                    String desc = this.session.desc;
                    MessageBox.getInstance().setOkMessage(desc);
                    this.state = S_INFO;
                }
                if (this.session.hasExtra != false) {
                    this.session.hasExtra = false;
                    // extra.type 0 means the choice was accepted. The result is read at the list
                    // cursor, which still points at the chosen row. Any other type shows the
                    // server text.
                    if (this.session.extra.type == 0) {
                        if (this.mode == MODE_SLOT) {
                            // In slot mode the visible row is a label within selectedName, so
                            // findOption maps it back to the slot name. In pair mode the slot
                            // arrays are indexed by the row directly.
                            this.resultName = this.findOption(selectedName, this.optionKeys[this.optionList.getCursor()]);
                            this.resultType = this.optionKeys[this.optionList.getCursor()];
                        } else {
                            this.resultName = this.session.slotNames[this.optionList.getCursor()];
                            this.resultType = this.session.slotLabels[this.optionList.getCursor()];
                        }
                    } else {
                        String msg = this.session.extra.text;
                        MessageBox.getInstance().setOkMessage(msg);
                        this.state = S_INFO;
                    }
                }
                break;
        }
    }

    /**
     * Returns the slot name whose type and label match; the first one if none does.
     */
    private String findOption(String itemName, String typeKey) {
        // The scan covers the first slotCount entries of the parallel arrays slotDescriptions,
        // slotLabels and slotNames. For example, with descriptions {A, A, B}, labels {x, y, x} and
        // names {n0, n1, n2}, findOption("A", "y") returns n1, while findOption("B", "y") finds no
        // match and returns n0.
        int index = 0;
        for (int i = 0; i < this.session.slotCount; i++) {
            if (this.session.slotDescriptions[i].equals(itemName) && this.session.slotLabels[i].equals(typeKey)) {
                index = i;
                break;
            }
        }
        return this.session.slotNames[index];
    }

    /**
     * Reset to item selection state.
     */
    public final void reset() {
        // With selectedIndex back at -1, handleInput and paint use the first-level list again: the
        // item view in MODE_ITEM, or the item names in MODE_SLOT.
        this.selectedIndex = -1;
        this.pendingIndex = -1;
        this.selectedLabel = null;
        this.resultName = null;
        this.resultType = null;
        this.state = S_SELECT;
    }

    public final void requestClose(byte action) {
        // The action argument is not read, so every call moves to S_CONFIRM.
        this.state = S_CONFIRM;
    }

    public final void paint(Graphics g) {
        switch (this.state) {
            case 100:
                // Once a selection exists, outside MODE_PAIR, the item view stays drawn under the
                // wait bar. Otherwise only the bar is drawn.
                if (this.selectedIndex != -1 && this.mode != 2) {
                    this.itemView.draw(g);
                    ScreenPainter.drawWaitBarLeft(g);
                    return;
                }
                ScreenPainter.drawWaitBarLeft(g);
                return;
            case 101:
                // MODE_ITEM with no item picked shows the item list. Every other case in S_SELECT
                // shows the option list.
                if (this.selectedIndex == -1 && this.mode == 1) {
                    this.itemView.draw(g);
                    return;
                }
                this.optionList.draw(g);
                return;
            case 103:
                this.optionList.draw(g);
                MessageBox.getInstance().draw(g);
                break;
            case 106:
                this.optionList.draw(g);
                ScreenPainter.drawWaitBarLeft(g);
                return;
        }
    }

    public final KeyResult handleInput(int key) {
        // The method returns KeyResult(2) for keys it consumes itself. List results with a nonzero
        // code, and the S_BROWSE and S_CONFIRM keys, go back to the caller as their own
        // KeyResults.
        if (this.state == S_SELECT) {
            if (this.selectedIndex == -1 && this.mode == 1) {
                KeyResult result;
                // A nonzero code from the item view is passed up unchanged. Code 0 means an item
                // was chosen: its listTypes byte is sent as request 5136, and the hasPairs reply
                // brings the pair list.
                if ((result = this.itemView.handleKey2(key)).code != 0) {
                    return result;
                }
                this.selectedIndex = this.itemView.getCursor();
                this.session.hasPairs = false;
                BasePacket handler = this.session;
                byte itemType = this.session.listTypes[this.selectedIndex];
                NetMessage pkt = new NetMessage();
                pkt.setId(5136);
                pkt.writeByte(itemType);
                handler.writeTo(pkt);
                this.state = S_LOADING;
            } else if (this.mode == MODE_SLOT) {
                KeyResult result = this.optionList.handleKey2(key);
                // First level: choosing an item name collects the labels whose description matches
                // it. For example, descriptions {A, A, B} with labels {x, y, z} and choice A give
                // optionKeys {x, y}. The list is then rebuilt with that many rows, and the dialog
                // moves to S_BROWSE.
                if (this.selectedIndex == -1) {
                    if (result.code != 0) {
                        return result;
                    }
                    this.selectedIndex = this.optionList.getCursor();
                    this.selectedName = this.itemNames[this.selectedIndex];
                    String itemName = this.selectedName;
                    String[] types = this.session.slotLabels;
                    ItemDialog panel = this;
                    int len = types.length;
                    int c = 0;
                    String[] arr = new String[len];
                    for (int i = 0; i < len; i++) {
                        if (itemName.equals(panel.session.slotDescriptions[i])) {
                            arr[c] = panel.session.slotLabels[i];
                            c++;
                        }
                    }
                    panel.optionKeys = new String[c];
                    System.arraycopy(arr, 0, panel.optionKeys, 0, c);
                    this.optionList = null;
                    this.optionList = new OptionList(this, (short)this.optionKeys.length, 6);
                    this.state = S_BROWSE;
                } else if (result.code == 0) {
                    // A choice maps the label back to a slot name and passes it to setPending.
                    // hasExtra is cleared first so that update() reacts only to the new reply. The
                    // state stays S_SELECT.
                    String optKey = this.findOption(this.selectedName, this.optionKeys[this.optionList.getCursor()]);
                    this.session.hasExtra = false;
                    this.session.setPending(this.item.getTypeId(), optKey);
                } else if (result.code == 1) {
                    this.state = S_CONFIRM;
                } else if (key == 12) {
                    String optKey = this.findOption(this.selectedName, this.optionKeys[this.optionList.getCursor()]);
                    this.session.hasDesc = false;
                    this.session.sendTag(this.item.getTypeId(), optKey);
                    this.state = S_RESPOND;
                }
            } else {
                KeyResult result;
                if ((result = this.optionList.handleKey2(key)).code == 0) {
                    // Request 5138 names the chosen item type and the pair key under the cursor.
                    // The hasAttrs reply fills pendingIndex and selectedLabel.
                    if (this.mode == MODE_ITEM) {
                        this.session.hasAttrs = false;
                        String pair = this.session.pairKeys[this.optionList.getCursor()];
                        byte itemType = this.session.listTypes[this.selectedIndex];
                        BasePacket handler = this.session;
                        byte[] data = TimedNode.toUtf8WithLength(pair);
                        NetMessage pkt = new NetMessage();
                        pkt.setId(5138);
                        // The body is the type byte and the key bytes.
                        pkt.setPayload(new byte[data.length + 1]);
                        pkt.writeByte(itemType);
                        pkt.writeBytes(data);
                        handler.writeTo(pkt);
                    } else if (this.mode == MODE_PAIR) {
                        String type = this.session.slotNames[this.optionList.getCursor()];
                        this.session.hasExtra = false;
                        this.session.setPending(this.item.getTypeId(), type);
                    }
                    this.state = S_RESPOND;
                } else if (result.code == 1) {
                    // Going back in MODE_ITEM returns to the item list, because S_SELECT with
                    // selectedIndex -1 paints and reads itemView. MODE_PAIR has no first level, so
                    // the result is passed to the caller.
                    if (this.mode == MODE_ITEM) {
                        this.selectedIndex = -1;
                    } else if (this.mode == MODE_PAIR) {
                        return result;
                    }
                } else if (key == 12) {
                    // Request 5140 carries only the encoded pair key. Its hasEffect reply is shown
                    // as a message box.
                    if (this.mode == MODE_ITEM) {
                        this.session.hasEffect = false;
                        String optKey = this.session.pairKeys[this.optionList.getCursor()];
                        BasePacket handler = this.session;
                        byte[] data = TimedNode.toUtf8WithLength(optKey);
                        NetMessage pkt = new NetMessage();
                        pkt.setId(5140);
                        pkt.setPayload(new byte[data.length]);
                        pkt.writeBytes(data);
                        handler.writeTo(pkt);
                    } else if (this.mode == MODE_PAIR) {
                        String label = this.session.slotNames[this.optionList.getCursor()];
                        this.session.hasDesc = false;
                        this.session.sendTag(this.item.getTypeId(), label);
                    }
                    this.state = S_RESPOND;
                }
            }
        } else if (this.state == S_INFO) {
            // Only code 1 from the message box, its dismissal, returns to the list.
            if (MessageBox.getInstance().handleKey2(key).code == 1) {
                this.state = S_SELECT;
            }
        } else if (this.state == S_BROWSE) {
            if (this.mode == MODE_SLOT) {
                // This state works on raw key codes, not on the list. Key 3 and keys 1 or 2 (once
                // resultType is set) return KeyResults with a second value of 100 or 101. Keys 5
                // and 21 drop the selection and reload the slots from the stored NPC position. Key
                // 22 returns code 1.
                switch (key) {
                    case 3:
                        return new KeyResult(0, 100);
                    case 1:
                    case 2:
                        if (this.resultType != null) {
                            return new KeyResult(0, 101);
                        }
                        this.state = S_CONFIRM;
                        break;
                    case 5:
                    case 21:
                        this.selectedIndex = -1;
                        this.pendingIndex = -1;
                        this.session.hasSlots = false;
                        NpcSprite npc = this.playerInfo;
                        this.session.sendMove(npc.getX(), npc.getY(), this.item.getTypeId());
                        this.state = S_LOADING;
                        break;
                    case 22:
                        return new KeyResult(1);
                    default:
                        break;
                }
            }
        } else if (this.state == S_CONFIRM && this.mode == MODE_SLOT) {
            switch (key) {
                // Keys 21 and 5 go back to S_SELECT with selectedIndex kept, so the label list of
                // the chosen item is used. Keys 0 and 3 return to S_BROWSE.
                case 21:
                case 5:
                    this.state = S_SELECT;
                    break;
                case 0:
                case 3:
                    this.state = S_BROWSE;
                    break;
                case 1:
                    return new KeyResult(0, 101);
                case 22:
                    return new KeyResult(1);
                default:
                    break;
            }
        }
        return new KeyResult(2);
    }

    /**
     * These package-level accessors give the two list views read access to private fields. The
     * array getters return the dialog's own arrays.
     */
    static SpriteSheet2 getOwner(ItemDialog dialog) {
        return dialog.owner;
    }

    static byte getMode(ItemDialog dialog) {
        return dialog.mode;
    }

    static ItemState getSession(ItemDialog dialog) {
        return dialog.session;
    }

    static String[] getItemNames(ItemDialog dialog) {
        return dialog.itemNames;
    }

    static String[] getOptionKeys(ItemDialog dialog) {
        return dialog.optionKeys;
    }
}
