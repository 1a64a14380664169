/*
 * Decodes the server's game-state replies and sends a handful of short commands. handleMessage
 * switches on the low byte of the message id. Each case reads its fields in stream order, stores
 * them on this object or pushes them into the player, world or battle singletons, and usually
 * raises a boolean such as loaded, hasStatus or hasRows for other code to poll. Several replies
 * reuse the message kind as a result or state code. sendSelect records the requested mode, and
 * reply 7 reads that stored mode to pick its layout, so the two must pair up.
 */
package unnamed;

import com.evrabex.GameLoop;

public final class ServerMessage extends BasePacket {

    public boolean loaded = false;
    private Unit mapInfo = null;
    private FontTable mapLayer = null;
    public boolean responded = false;
    public byte actionType;
    public boolean hasStatus = false;
    public String message;
    public byte subType;
    public ChainEntry battleInfo;
    public Unit secondaryMapInfo;
    public FontTable layer;
    public ActorInfo[] itemSlots;
    public int slotCount;
    public String tag;
    private byte[] slotFlags;
    private byte slotTotal;
    private byte modeFlag;
    /**
     * Set by sendSelect and read back when reply 7 arrives; only 1, 2 and 4 have a layout there.
     */
    public byte mode;
    /**
     * Rows of ten items filled from reply 7 in mode 1; item i lands at row i/10, column i%10.
     */
    public ItemInfo[][] skillGrid;
    private byte gridCount;
    public Hero npcInfo;
    public FontTable npcView;
    public boolean pendingAck = false;
    public TreeView listener;
    public boolean replyReceived = false;
    public byte stateA;
    public String nameA;
    public String nameB;
    public boolean hasCfg;
    public byte countA;
    private byte[] idsA;
    public String[] namesA;
    public String[] valuesA;
    private byte[] flagsA;
    public byte countB;
    private byte[] idsB;
    public String[] namesB;
    public String[] valuesB;
    public byte[] flagsB;
    public boolean hasText;
    public String text;
    public boolean ready;
    public byte entryCount;
    /**
     * Selects which trailing value reply 52 reads, and is handed to every RewardEntry that reply
     * builds.
     */
    private byte kind;
    public short extraA;
    public int valueJ;
    public int valueK;
    public short valueL;
    public short valueM;
    public int valueN;
    public String label;
    public int valueP;
    public RewardEntry[] entries;
    public boolean hasTitle;
    public String titleA;
    public String titleB;
    public boolean hasValueV;
    public int valueV;
    public String wordA;
    public byte flagX;
    public boolean hasWordFlag;
    public int stateZ;
    public byte channel;
    public String channelName;
    public boolean hasChannel;
    public byte typeAd;
    public boolean hasList;
    private byte listFlag;
    private byte listCount;
    /**
     * Built by reply 49 and returned by getCombatData until clearDialog drops it.
     */
    private CombatFormula dialog;
    public short shortA;
    public int intG;
    public short shortH;
    public byte countI;
    public int[] idsI;
    public String[] namesI;
    public byte[] typesI;
    public byte[] flagsI;
    public int[] valuesI;
    public boolean hasRows;
    /** Reply 58 to the quick-command save (569): the kind is the result code, 0 for success. */
    public boolean resultReady;
    public byte resultCode;
    public String resultMessage;

    public ServerMessage(int i) {
        super(2);
    }

    /**
     * Id 5 and any unlisted id consume nothing and change no field.
     */
    public final void handleMessage(NetMessage msg) {
        byte kind = msg.getKind();
        int low = msg.getId() & 255;
        switch (low) {
            case 1: {
                Hero2 hero = GameWorld.getInstance().getPlayer();
                // The unit is read first, then a table built with its level and the player's type;
                // only after both is the message passed to setPurse.
                Unit info = Unit.read(msg);
                this.mapInfo = info;
                this.mapLayer = FontTable.parseTable(msg, this.mapInfo.level, hero.getType());
                // Current hp and mp carry over from the player's existing stats, while the maxima
                // and base maxima come from the newly read unit.
                this.mapLayer.setHp(hero.getStats().getHp());
                this.mapLayer.setMp(hero.getStats().getMp());
                this.mapLayer.setMaxHp(this.mapInfo.calcMaxHp());
                this.mapLayer.setBaseMaxHp(this.mapInfo.baseHp);
                this.mapLayer.setMaxMp(this.mapInfo.calcMaxMp());
                this.mapLayer.setBaseMaxMp(this.mapInfo.baseMp);
                hero.setProfile(this.mapInfo);
                hero.setPurse(msg);
                // The table becomes the shared primary table as well as the player's view.
                FontTable.primaryTable = this.mapLayer;
                hero.setView(this.mapLayer);
                hero.clampResources();
                hero.getBehaviour().update();
                this.loaded = true;
                break;
            }
            case 3: {
                // Nothing is read beyond the kind, which is kept as the action type.
                this.actionType = kind;
                this.responded = true;
                break;
            }
            case 5: {
                break;
            }
            case 7: {
                this.subType = kind;
                // A zero kind carries data laid out by the mode stored at the last sendSelect, and
                // any other kind brings only a message string. hasStatus is raised either way, and
                // a mode other than 1, 2 or 4 reads nothing.
                if (kind == 0) {
                    switch (this.mode) {
                        case 1: {
                            this.secondaryMapInfo = Unit.read(msg);
                            this.layer = FontTable.parseTableNoSelect(msg, this.secondaryMapInfo.level);
                            this.modeFlag = msg.readByte();
                            this.slotTotal = msg.readByte();
                            this.itemSlots = new ActorInfo[this.slotTotal];
                            this.slotFlags = new byte[this.slotTotal];
                            // Each slot is a flag byte followed by an actor record.
                            for (byte slot = 0; slot < this.slotTotal; slot = (byte)(slot + 1)) {
                                this.slotFlags[slot] = msg.readByte();
                                this.itemSlots[slot] = (ActorInfo)((this.modeFlag == 0) ? ActorInfo.read(msg) : ActorInfo.read(msg));
                            }
                            this.slotCount = msg.readInt();
                            // The tag string is present only when the count is positive.
                            if (this.slotCount > 0) {
                                this.tag = msg.readString();
                            }
                            this.layer.setMaxHp(this.secondaryMapInfo.calcMaxHp());
                            this.layer.setBaseMaxHp(this.secondaryMapInfo.baseHp);
                            this.layer.setMaxMp(this.secondaryMapInfo.calcMaxMp());
                            this.layer.setBaseMaxMp(this.secondaryMapInfo.baseMp);
                            // The shown hp and mp start at the computed maxima, not at any value
                            // from the stream.
                            this.layer.setHp(this.secondaryMapInfo.calcMaxHp());
                            this.layer.setMp(this.secondaryMapInfo.calcMaxMp());
                            this.gridCount = msg.readByte();
                            // Up to 20 items fit the default two rows; beyond that, a third row
                            // holds the rest, so 23 items give rows of 10, 10 and 3.
                            if (this.gridCount > 20) {
                                this.skillGrid = new ItemInfo[3][];
                                this.skillGrid[0] = new ItemInfo[10];
                                this.skillGrid[1] = new ItemInfo[10];
                                this.skillGrid[2] = new ItemInfo[this.gridCount - 20];
                            } else {
                                this.skillGrid = new ItemInfo[2][10];
                            }
                            for (int i = 0; i < this.gridCount; i++) {
                                ItemInfo item = ItemInfo.read(msg);
                                // Every item is read even when it has no cell, which keeps the
                                // stream aligned. With 35 items the third row has 15 cells, so
                                // items 30 to 34 are read and dropped.
                                if (i / 10 < this.skillGrid.length && i % 10 < this.skillGrid[i / 10].length) {
                                    this.skillGrid[i / 10][i % 10] = item;
                                }
                            }
                            break;
                        }
                        case 2: {
                            this.battleInfo = new ChainEntry();
                            this.battleInfo.parse(msg);
                            break;
                        }
                        case 4: {
                            this.npcInfo = Hero.readDetailed(msg);
                            this.npcView = FontTable.parseTableNoSelect(msg, this.npcInfo.level);
                            Settings block = Settings.read(msg);
                            this.npcInfo.mergeEquipment(block);
                            this.npcInfo.nickname = msg.readString();
                            this.npcInfo.state = msg.readByte();
                            byte count = msg.readByte();
                            ItemInfo[][] grid = new ItemInfo[2][10];
                            // Items fill a two-row grid, and any past the twentieth are read and
                            // discarded.
                            for (int i = 0; i < count; i++) {
                                ItemInfo item = ItemInfo.read(msg);
                                if (i / 10 < grid.length) {
                                    grid[i / 10][i % 10] = item;
                                }
                            }
                            // Only the first six cells of row 0 become skills; with 4 items,
                            // skills 4 and 5 stay null.
                            ItemInfo[] skills = new ItemInfo[6];
                            for (int i = 0; i < 6; i++) {
                                skills[i] = grid[0][i];
                            }
                            this.npcInfo.setSkills(skills);
                            break;
                        }
                    }
                } else {
                    this.message = msg.readString();
                }
                this.hasStatus = true;
                break;
            }
            case 21: {
                // The first int replaces the player's hp value; the second goes to the hero data
                // only when a hero exists.
                int cur = msg.readInt();
                int sub = msg.readInt();
                Unit info2 = GameWorld.getInstance().getPlayer().getProfile();
                info2.hpValue = cur;
                if ((Mercenary)GameWorld.getInstance().getHero() != null) {
                    GameWorld.getInstance().getHero().getHeroData().stateValue = sub;
                }
                break;
            }
            case 23: {
                SettingsScreen.loadSettings(msg);
                break;
            }
            case 25: {
                // The same int is stored as the found player record's port and as the profile
                // level.
                int n = msg.readInt();
                ServerRecord srv = TeamList.getInstance().findPlayer();
                if (srv != null) {
                    srv.port = n;
                }
                short s0 = msg.readShort();
                short s1 = msg.readShort();
                short s2 = msg.readShort();
                Hero2 hero = GameWorld.getInstance().getPlayer();
                // The old level is read before it is overwritten, so going from 10 to 11 shows the
                // upgrade while a repeat of 10 does not.
                int old = hero.getProfile().level;
                hero.getProfile().level = n;
                hero.getProfile().critRate = s0;
                hero.getProfile().dodgeRate = s1;
                hero.getProfile().blockRate = s2;
                hero.syncBars();
                if (old != n) {
                    hero.showUpgrade();
                }
                break;
            }
            case 33: {
                // Top-level nodes go to the listener view; the loaded flag is shared with reply 1.
                readNodeList(msg, this.listener, null);
                this.loaded = true;
                break;
            }
            case 35: {
                this.stateA = kind;
                // The two names are present only when the kind is zero; replyReceived is raised
                // for any kind.
                if (kind == 0) {
                    this.nameA = msg.readString();
                    this.nameB = msg.readString();
                }
                this.replyReceived = true;
                break;
            }
            case 37: {
                this.typeAd = kind;
                // The profile's flags and abilities are replaced only when both the kind and the
                // list flag are zero; hasList is raised regardless.
                if (kind == 0) {
                    Hero2 hero = GameWorld.getInstance().getPlayer();
                    this.listFlag = msg.readByte();
                    if (this.listFlag == 0) {
                        this.listCount = msg.readByte();
                        byte[] states = new byte[this.listCount];
                        ActorInfo[] infos = new ActorInfo[this.listCount];
                        for (int i = 0; i < this.listCount; i++) {
                            states[i] = msg.readByte();
                            infos[i] = ActorInfo.read(msg);
                        }
                        hero.getProfile().flags = states;
                        hero.getProfile().abilities = infos;
                    }
                }
                this.hasList = true;
                break;
            }
            case 39: {
                Hero2 hero = GameWorld.getInstance().getPlayer();
                // All slots are cleared first, so slots absent from this reply stay empty, and a
                // count of zero or less leaves every slot cleared.
                hero.getProfile().clearEquipSlots();
                byte slotCount = msg.readByte();
                if (slotCount > 0) {
                    for (int i = 0; i < slotCount; i++) {
                        byte slotIndex = msg.readByte();
                        short equipId = msg.readShort();
                        hero.getProfile().setEquipSlot(slotIndex, equipId);
                    }
                }
                break;
            }
            case 41: {
                // Two blocks of the same shape follow: a count, then per entry an id byte, name,
                // value and flag, kept in parallel arrays indexed alike.
                this.countA = msg.readByte();
                this.idsA = new byte[this.countA];
                this.namesA = new String[this.countA];
                this.valuesA = new String[this.countA];
                this.flagsA = new byte[this.countA];
                for (int i = 0; i < this.countA; i++) {
                    this.idsA[i] = msg.readByte();
                    this.namesA[i] = msg.readString();
                    this.valuesA[i] = msg.readString();
                    this.flagsA[i] = msg.readByte();
                }
                this.countB = msg.readByte();
                this.idsB = new byte[this.countB];
                this.namesB = new String[this.countB];
                this.valuesB = new String[this.countB];
                this.flagsB = new byte[this.countB];
                for (int i = 0; i < this.countB; i++) {
                    this.idsB[i] = msg.readByte();
                    this.namesB[i] = msg.readString();
                    this.valuesB[i] = msg.readString();
                    this.flagsB[i] = msg.readByte();
                }
                this.hasCfg = true;
                break;
            }
            case 49: {
                byte challengeId = msg.readByte();
                String title = msg.readString();
                String[] options = new String[2];
                for (int i = 0; i < 2; i++) {
                    options[i] = msg.readString();
                }
                String line3 = msg.readString();
                String owner = msg.readString();
                String line5 = msg.readString();
                String line6 = msg.readString();
                // The data is kept for getCombatData, then the game loop enters state 1 before the
                // state manager switches to state 2.
                this.dialog = new CombatFormula(challengeId, title, options, line3, owner, line5, line6);
                GameLoop.enterState((byte)1, (byte)0);
                GameStateManager.getInstance().switchState((byte)2, (byte)0);
                break;
            }
            case 52: {
                this.kind = msg.readByte();
                // A count of zero or less reads no tail and leaves earlier entries and values in
                // place.
                this.entryCount = msg.readByte();
                if (this.entryCount > 0) {
                    this.entries = new RewardEntry[this.entryCount];
                    for (int i = 0; i < this.entryCount; i++) {
                        this.entries[i] = new RewardEntry(this.kind, msg);
                    }
                    this.extraA = msg.readShort();
                    // The kind picks one trailing value. Kind 4 skips a string before its int, and
                    // a kind outside 0 to 5 reads nothing after the short.
                    if (this.kind == 0) {
                        this.valueJ = msg.readInt();
                    } else if (this.kind == 1) {
                        this.valueK = msg.readInt();
                    } else if (this.kind == 2) {
                        this.valueL = msg.readShort();
                    } else if (this.kind == 3) {
                        this.valueM = msg.readShort();
                    } else if (this.kind == 4) {
                        msg.readString();
                        this.valueN = msg.readInt();
                    } else if (this.kind == 5) {
                        this.label = msg.readString();
                        this.valueP = msg.readInt();
                    }
                }
                this.ready = true;
                break;
            }
            case 54: {
                this.text = msg.readString();
                this.hasText = true;
                break;
            }
            case 56: {
                this.titleA = msg.readString();
                this.titleB = msg.readString();
                this.hasTitle = true;
                break;
            }
            case 64: {
                // The kind is kept as the channel number alongside its name.
                this.channel = kind;
                this.channelName = msg.readString();
                this.hasChannel = true;
                break;
            }
            case 65: {
                this.valueV = msg.readInt();
                this.hasValueV = true;
                break;
            }
            case 67: {
                this.stateZ = msg.readInt();
                // Only a zero value resets the battle timers, unpauses the player and marks the
                // tower run as defeated; other values are just stored.
                if (this.stateZ == 0) {
                    Hero2 hero = GameWorld.getInstance().getPlayer();
                    hero.syncBars();
                    hero.setPaused(false);
                    BattleState.getInstance().timer = 0;
                    BattleState.getInstance().count = 0;
                    BattleState.getInstance().limit = 0;
                    BattleState.getInstance().active = false;
                    DeathTowerScreen.wasDefeated = true;
                }
                break;
            }
            case 69: {
                this.shortA = msg.readShort();
                this.intG = msg.readInt();
                this.shortH = msg.readShort();
                // Each of countI rows holds an int id, a name, a type byte, a flag byte and an int
                // value, spread over five parallel arrays.
                this.countI = msg.readByte();
                this.idsI = new int[this.countI];
                this.namesI = new String[this.countI];
                this.typesI = new byte[this.countI];
                this.flagsI = new byte[this.countI];
                this.valuesI = new int[this.countI];
                for (int i = 0; i < this.countI; i++) {
                    this.idsI[i] = msg.readInt();
                    this.namesI[i] = msg.readString();
                    this.typesI[i] = msg.readByte();
                    this.flagsI[i] = msg.readByte();
                    this.valuesI[i] = msg.readInt();
                }
                this.hasRows = true;
                break;
            }
            case 58: {
                this.resultCode = kind;
                // The message string is read whatever the code.
                this.resultMessage = msg.readString();
                this.resultReady = true;
                break;
            }
            case 71: {
                this.wordA = msg.readString();
                this.flagX = msg.readByte();
                this.hasWordFlag = true;
                break;
            }
        }
    }

    /**
     * Sends id 70 with the command as kind and a body of one byte then one int.
     */
    public final void sendCommandInt(byte cmd, byte sub, int value) {
        NetMessage msg = new NetMessage();
        msg.setId(70);
        msg.setKind(cmd);
        msg.writeByte(sub);
        msg.writeInt(value);
        writeTo(msg);
    }

    /**
     * Sends id 53 with two bytes and no kind set here.
     */
    public final void sendCommandPair(byte a, byte b) {
        NetMessage msg = new NetMessage();
        msg.setId(53);
        msg.writeByte(a);
        msg.writeByte(b);
        writeTo(msg);
    }

    /**
     * Sends id 40 with no body.
     */
    public final void requestRefresh() {
        NetMessage msg = new NetMessage();
        msg.setId(40);
        writeTo(msg);
    }

    /**
     * The mode is stored before sending because reply 7 reads it to choose its layout. The message
     * goes out with id 6 and carries the kind, an int id and the mode byte.
     */
    public final void sendSelect(int id, byte kind, byte mode) {
        this.mode = mode;
        NetMessage msg = new NetMessage();
        msg.setId(6);
        msg.setKind(kind);
        msg.writeInt(id);
        msg.writeByte(mode);
        writeTo(msg);
    }

    /**
     * Reads nodes depth first. Each node is an int id, a name and a flag, and a flag of 1 means
     * its children follow at once, before the next sibling. With count 2, where the first node has
     * flag 1 and one child, the order is first node, its child, second node. Top-level nodes go to
     * the view and deeper ones to their parent; with neither, nodes are still read but kept
     * nowhere.
     */
    private void readNodeList(NetMessage msg, TreeView view, TreeNode parent) {
        byte count = msg.readByte();
        for (int i = 0; i < count; i++) {
            int id = msg.readInt();
            String name = msg.readString();
            byte flag = msg.readByte();
            TreeNode node = new TreeNode(name, false, id, (byte)flag);
            if (view != null) {
                view.addNode(node);
            } else if (parent != null) {
                parent.addChild(node);
            }
            if (flag == 1) {
                readNodeList(msg, null, node);
            }
        }
    }

    /**
     * Only kind 0 writes a body, sized as one count byte plus a byte per id and two per value, so
     * 3 ids and 3 values give 1 + 3 + 6 = 10; other kinds go out empty. The loop runs to count, so
     * both arrays need at least count entries.
     */
    public final void sendArrayData(byte kind, byte count, byte[] ids, short[] values) {
        NetMessage msg = new NetMessage();
        msg.setKind(kind);
        msg.setId(36);
        if (kind == 0) {
            int size = 1;
            if (ids != null) {
                size += ids.length;
            }
            if (values != null) {
                size += values.length << 1;
            }
            msg.setPayload(new byte[size]);
            msg.writeByte(count);
            for (int i = 0; i < count; i++) {
                msg.writeByte(ids[i]);
                msg.writeShort(values[i]);
            }
        }
        writeTo(msg);
    }

    /**
     * Sends id 50 with no body.
     */
    public final void resetSession() {
        NetMessage msg = new NetMessage();
        msg.setId(50);
        writeTo(msg);
    }

    /**
     * Null before any reply 49 and after clearDialog.
     */
    public final CombatFormula getCombatData() {
        return this.dialog;
    }

    /**
     * The argument is ignored; the stored dialog is always cleared.
     */
    public final void clearDialog(CombatFormula dialog) {
        this.dialog = null;
    }

    /**
     * The body is a byte, a short and a byte, with kind and id set around the writes and the id
     * being 68.
     */
    public final void sendShortCommand(byte a, byte b, short c, byte d) {
        NetMessage msg = new NetMessage();
        msg.setKind(a);
        msg.writeByte(b);
        msg.writeShort(c);
        msg.writeByte(d);
        msg.setId(68);
        writeTo(msg);
    }
}
