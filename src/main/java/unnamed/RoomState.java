/*
 * Decodes battle-room server messages and sends room requests. handle dispatches on the low byte
 * of the message id and uses the message kind as a group or mode selector. Some cases only post
 * prompts or chat lines, and 0x17 resets this object and switches to the battle canvas with a
 * freshly read enemy group. The remaining cases store panel, header, info, item lists or a state
 * label together with their flags. Each sender builds one NetMessage with a fixed id, an optional
 * kind and a body, and passes it to writeTo.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Form;

public final class RoomState extends BasePacket {
    public byte gradeLevel;
    public byte kind;
    public short value;
    public byte flag;
    public String text;
    /**
     * Starts at 1, is replaced by the message kind in case 0x33, and is set to -1 when case 0x17
     * resets the room.
     */
    public byte mode = 1;
    public Item2[] items;
    public byte[] data;
    /**
     * -1 means no state message yet. Case 0x35 sets it to the message kind, and case 0x17 returns
     * it to -1.
     */
    public byte state = -1;
    public String label;
    public int count;
    private boolean infoShown;
    private BattleStage info;
    public Portrait panel;
    public boolean ready;
    public boolean loaded;
    public MissionInfo header;
    public boolean closed;

    public RoomState(int cap) {
        super(16);
    }

    public final void handle(NetMessage nm) {
        // The message kind, used below as a group, mode or state selector.
        byte group = nm.getKind();
        switch (nm.getId() & 0xFF) {
            case 0x01:
                String name1 = nm.readString();
                byte f2 = nm.readByte();
                int ra = nm.readInt();
                byte cur = nm.readByte();
                int amt = nm.readInt();
                StringBuffer sp_sb = new StringBuffer();
                // currency 0 is counted in units of 10000
                if (cur == 0) {
                    // Integer division drops the remainder: an amount of 25000 shows as 2 with the
                    // suffix. Currencies other than 0 and 1 leave the amount text empty.
                    sp_sb.append(new StringBuffer(String.valueOf(amt / 10000)).append("金").toString());
                } else if (cur == 1) {
                    sp_sb.append(new StringBuffer(String.valueOf(amt)).append("金券").toString());
                }
                // A zero amount picks the prompt overload without the amount text; group 1 selects
                // notice type 2, every other group type 3.
                if (amt != 0) {
                    if (group == 1) {
                        EffectManager.getInstance().addEffect(PromptScreen.createChallengeWithSponsor((byte) 2, name1, f2, ra, sp_sb.toString()));
                        return;
                    }
                    EffectManager.getInstance().addEffect(PromptScreen.createChallengeWithSponsor((byte) 3, name1, f2, ra, sp_sb.toString()));
                    return;
                } else if (group == 1) {
                    EffectManager.getInstance().addEffect(PromptScreen.createChallenge((byte) 2, name1, f2, ra));
                    return;
                } else {
                    EffectManager.getInstance().addEffect(PromptScreen.createChallenge((byte) 3, name1, f2, ra));
                    return;
                }
            case 0x15:
                // The name is read even when it is not shown, and only kinds above zero post it as
                // a chat line.
                String playerName = nm.readString();
                if (group > 0) {
                    ChatManager.getInstance().addMessage(playerName);
                    return;
                }
                return;
            case 0x05:
            // Sub-ids 0x05 and 0x13 share one handler.
            case 0x13:
                String skillId = nm.readString();
                if (group > 0) {
                    ChatManager.getInstance().addMessage(skillId);
                    return;
                }
                return;
            case 0x11:
                String skillId11 = nm.readString();
                if (group > 0) {
                    ChatManager.getInstance().addMessage(skillId11);
                    return;
                }
                return;
            case 0x17:
                ((Form) CurrentForm.getInstance()).deleteAll();
                MainMidlet.setScreen(GameCanvas.getInstance());
                this.panel = null;
                this.header = null;
                this.loaded = false;
                this.ready = false;
                this.closed = false;
                this.infoShown = false;
                this.info = null;
                // -1 here, not the initial 1, so a later 0x33 must arrive before mode again
                // selects the data tail.
                this.mode = -1;
                this.items = null;
                this.data = null;
                this.state = -1;
                this.label = null;

                BattleCanvas.release();
                DataContext.reset();
                // The enemy group is read only after the reset calls and is attached to the
                // instance that getInstance returns afterwards.
                EnemyGroup guildState2 = EnemyGroup.read(nm);
                BattleCanvas.getInstance().setEnemyGroup(guildState2);
                // the player, held by the NPC's menu whose entry began it (the death tower's), is let go
                GameWorld.getInstance().getPlayer().setActive(true);
                // Moves to game state 3. Kind 4 also sets menu index 4, which case 0x25 checks
                // before reading its extra fields.
                GameStateManager.getInstance().transitionTo((byte) 3);
                if (group == 4) {
                    BattleCanvas.getInstance().setMenuIndex((byte) 4);
                    return;
                }
                return;
            case 0x19:
                // A new Portrait replaces any previous panel and reads its own fields from the
                // message.
                this.panel = new Portrait();
                this.panel.read(nm);
                this.ready = true;
                return;
            case 0x21:
                // Stored info stays available through getInfo until clearInfo or case 0x17 drops
                // it.
                this.info = BattleStage.read(nm);
                this.infoShown = true;
                return;
            case 0x23:
                this.closed = true;
                return;
            case 0x25:
                this.header = MissionInfo.read(nm);
                this.loaded = true;
                // extra fields are only sent while the menu index is 4
                if (BattleCanvas.getInstance().getMenuIndex() == 4) {
                    // For kind 1 a short value and a flag byte follow, and flag 1 adds a string.
                    // For other kinds, value, flag and text keep their earlier contents.
                    this.kind = nm.readByte();
                    if (this.kind == 1) {
                        this.value = nm.readShort();
                        this.flag = nm.readByte();
                        if (this.flag == 1) {
                            this.text = nm.readString();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 0x27:
                byte unit = nm.readByte();
                BattleCanvas.getInstance().showUnit(unit);
                return;
            case 0x29:
                // The string is read and discarded, and only when the kind is above zero.
                if (group > 0) {
                    nm.readString();
                    return;
                }
                return;
            case 0x31:
                return;
            case 0x33:
                // With kind 1, a list byte of 2 and a data byte of 3, the body is: 2, two Item2
                // records, an int count, 3, three bytes. Any other kind ends after the int,
                // leaving data as it was.
                this.mode = group;
                byte bb = nm.readByte();
                if (bb < 0) {
                    bb = 0;
                }
                this.items = new Item2[bb];
                for (int i = 0; i < bb; i++) {
                    this.items[i] = Item2.read(nm);
                }
                this.count = nm.readInt();
                if (this.mode == 1) {
                    bb = nm.readByte();
                    if (bb < 0) {
                        bb = 0;
                    }
                    this.data = new byte[bb];
                    for (int i = 0; i < bb; i++) {
                        this.data[i] = nm.readByte();
                    }
                    return;
                }
                return;
            case 0x35:
                // Only state 1 carries a label. Other states leave label at its previous value.
                this.state = group;
                if (group == 1) {
                    this.label = nm.readString();
                    return;
                }
                return;
        }
    }

    // ========== Outgoing packet senders ==========

    public final void sendUpdate(byte type, short id, byte valueA, byte valueB) {
        NetMessage nm = new NetMessage();
        nm.setId(4148);
        nm.setKind(type);
        nm.writeByte((byte) 1);
        nm.writeShort(id);
        switch (type) {
            case 0:
                nm.writeByte(valueA);
                break;
            case 1:
                nm.writeByte(valueB);
                break;
        }
        writeTo(nm);
    }

    public final void sendPair(short setId, short setLevel) {
        NetMessage nm = new NetMessage();
        nm.setId(4118);
        nm.setPayload(new byte[2]);
        nm.writeShort(setId);
        nm.writeShort(setLevel);
        writeTo(nm);
    }

    /**
     * Message 4098 with the given kind and a one-byte body.
     */
    public final void sendCommand(byte kind, byte value) {
        NetMessage nm = new NetMessage();
        nm.setKind(kind);
        nm.setId(4098);
        nm.setPayload(new byte[1]);
        nm.writeByte(value);
        writeTo(nm);
    }

    /**
     * Message 4096 with the given kind and a four-byte int body.
     */
    public final void setPendingAction(byte kind, int n) {
        NetMessage nm = new NetMessage();
        nm.setId(4096);
        nm.setKind(kind);
        nm.setPayload(new byte[4]);
        nm.writeInt(n);
        writeTo(nm);
    }

    /**
     * Worked size: type 1 with modes 0 gives 2 + 3 = 5 bytes (1, short, byte, 0). Both selectors
     * set to 2 give 8 bytes.
     */
    public final void sendDetailed(byte type, short typeParam, byte typeSub, byte modes, short modeParam, byte modeSub) {
        NetMessage nm = new NetMessage();
        nm.setId(4120);
        // one byte for each selector, plus a short and a byte for each selector of 1 or 2
        int sz = 2;
        if (type == 1 || type == 2) {
            sz += 3;
        }
        if (modes == 1 || modes == 2) {
            sz += 3;
        }
        nm.setPayload(new byte[sz]);
        nm.writeByte(type);
        if (type == 1 || type == 2) {
            nm.writeShort(typeParam);
            nm.writeByte(typeSub);
        }
        nm.writeByte(modes);
        if (modes == 1 || modes == 2) {
            nm.writeShort(modeParam);
            nm.writeByte(modeSub);
        }
        writeTo(nm);
    }

    /**
     * Sends message 4128 with an empty body.
     */
    public final void sendQuery() {
        NetMessage nm = new NetMessage();
        nm.setId(4128);
        writeTo(nm);
    }

    public final void clearInfo() {
        this.info = null;
    }

    /**
     * Raised by case 0x21 when info arrives.
     */
    public final boolean isInfoShown() {
        return this.infoShown;
    }

    public final void setInfoShown(boolean b) {
        this.infoShown = false;
    }

    /**
     * Returns null before the first 0x21 message, and again after clearInfo or case 0x17.
     */
    public final BattleStage getInfo() {
        return this.info;
    }

    /**
     * Sends message 4134 with an empty body.
     */
    public final void close() {
        NetMessage nm = new NetMessage();
        nm.setId(4134);
        writeTo(nm);
    }

    public final void sendOption(byte setFlag, byte setValue) {
        NetMessage nm = new NetMessage();
        nm.setKind((byte) 0);
        nm.setId(4144);
        nm.writeByte(setValue);
        writeTo(nm);
    }
}
