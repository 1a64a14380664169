/*
 * Decodes incoming messages of packet family 15 and sends a few outgoing requests. applyUpdate
 * branches on the low byte of the message id. Many ids only store the message kind and set a
 * has-flag, while others read hero data into the object returned by
 * GameWorld.getInstance().getHero(); for ids 5, 7 and 33 a Mercenary is created when none is
 * present. Ids 1, 21 and 73 set three private flags, which stay set until the matching clear
 * method runs and are read through the matching is method. The send and queue methods build
 * outgoing messages and pass them to writeTo.
 */
package unnamed;

public final class WorldUpdatePacket extends BasePacket {
    public byte typeCode;
    public boolean hasSubtype;
    public byte subtypeCode;
    public boolean hasSecondary;
    public boolean hasCount;
    public byte countCode;
    public byte countValue;
    public boolean hasLevel;
    public byte levelCode;
    public boolean hasMap;
    public byte mapCode;
    public boolean hasMapValue;
    public byte mapValue;
    public boolean hasExtra;
    public byte extraCode;
    public boolean listReady;
    public byte recordCode;
    public String recordName;
    public boolean hasVersion;
    public byte versionCode;
    public String versionText;
    public boolean hasGroup;
    public byte groupCode;
    public ActorInfo groupInfo;
    public ItemInfo groupStack;
    public String groupText;
    public boolean hasNote;
    public byte noteCode;
    public String noteText;
    public String noteTextAlt;
    public boolean hasEntry;
    public byte entryCode;
    public EntryList entryData;
    public String entryText;
    public boolean hasLabel;
    public String labelText;
    public boolean hasOption;
    public byte optionCode;
    public AvatarEntry optionData;
    public String optionText;
    public byte primaryValue;
    public byte secondaryValue;
    private boolean resetPending = false;
    private boolean flagPending = false;
    private boolean recordPending;
    /**
     * Hero id recorded by the last id-5 message. A new snapshot recalculates the mercenary's
     * maxima only when its id differs from this one.
     */
    private int lastStateId;

    public WorldUpdatePacket(final int unused) {
        super(15);
    }

    public final void applyUpdate(NetMessage msg) {
        byte type = msg.getKind();
        switch (msg.getId() & 0xFF) {
            case 1:
                this.primaryValue = type;
                // Only kind 0 carries a primary table, but resetPending is set for every kind, so
                // callers see the reset even when no table was read.
                if (type == 0) {
                    DataTable.getPrimary();
                    DataTable.readPrimary(msg);
                }
                this.resetPending = true;
                break;

            case 3:
                this.secondaryValue = type;
                this.hasSecondary = true;
                break;

            case 5: {
                NetMessage reader = msg;
                WorldUpdatePacket packet = this;
                Mercenary mercenary;
                // Looks up the current hero and, when it is absent, creates a Mercenary and stores
                // it with setSpecialSlot before anything is read.
                if ((mercenary = GameWorld.getInstance().getHero()) == null) {
                    mercenary = new Mercenary();
                    GameWorld.getInstance().setSpecialSlot(mercenary);
                }

                Hero hero = Hero.readDetailed(reader);
                // The stats table is parsed from the same reader right after the snapshot, so the
                // two reads must stay in this order to keep the stream aligned. The mercenary takes
                // it before its maxima are set into it.
                FontTable stats = FontTable.parseTable(reader, hero.level, mercenary.getType());
                mercenary.setStats(stats);
                // With cooldownRate 0, the mercenary is left active only when the sex value is 1.
                // Any other cooldownRate deactivates it.
                if (hero.cooldownRate == 0) {
                    if (hero.getSex() == 1) {
                        mercenary.setActive(true);
                    } else {
                        mercenary.setActive(false);
                    }

                    // Comparing with the id stored by the previous id-5 message stops the maxima
                    // from being recalculated for repeated snapshots of the same hero.
                    if (packet.lastStateId != hero.heroId) {
                        mercenary.setMaxHp(hero.calcMaxHp());
                        mercenary.setMaxMp(hero.calcMaxMp());
                    }
                } else {
                    mercenary.setActive(false);
                }

                // A table that arrived with zero hp gets its maxima from the snapshot. Current hp
                // and mp are then set to the calculated maxima in every case.
                if (hero.cooldownRate == 0 && stats.getHp() == 0) {
                    stats.setMaxHp(hero.calcMaxHp());
                    stats.setMaxMp(hero.calcMaxMp());
                }

                stats.setHp(hero.calcMaxHp());
                stats.setMp(hero.calcMaxMp());
                // Whether the mercenary already holds a hero decides below whether the snapshot is
                // installed as its hero or copied into the existing one. Either way, lastStateId
                // records the resulting id.
                Hero otherHero = mercenary.getHeroData();
                hero.refreshStats(stats);

                if (otherHero == null) {
                    mercenary.setHero(hero);
                    packet.lastStateId = hero.heroId;
                } else {
                    otherHero.copyFrom(hero);
                    packet.lastStateId = otherHero.heroId;
                }

                // cooldownRate 1 puts the mercenary into the same halted state as id 19: stopped,
                // hp -1 and inactive.
                if (hero.cooldownRate == 1) {
                    mercenary.halt();
                    mercenary.getStats().setHp(-1);
                    mercenary.getHeroData().cooldownRate = 1;
                    mercenary.setActive(false);
                }

                // A dead mercenary has its state and its hero's stats refreshed after the snapshot
                // has been applied.
                if (mercenary.isDead()) {
                    mercenary.refreshState();
                    mercenary.getHeroData().refreshStats();
                }
                break;
            }

            case 7: {
                Mercenary mercenary;
                // Same creation as id 5, but here a blank Hero is attached straight away so that
                // mergeEquipment below has a target.
                if ((mercenary = GameWorld.getInstance().getHero()) == null) {
                    mercenary = new Mercenary();
                    GameWorld.getInstance().setSpecialSlot(mercenary);
                    mercenary.setHero(new Hero());
                    if (mercenary.isDead()) {
                        mercenary.refreshState();
                        mercenary.getHeroData().refreshStats();
                    }
                }

                Settings block;
                // The block is merged into the equipment in any case. The special weapon only
                // decides whether a default skill is created first.
                if ((block = Settings.read(msg)).isSpecialWeapon()) {
                    SkillManager.createDefaultSkill();
                }

                mercenary.getHeroData().mergeEquipment(block);
                break;
            }

            case 9: {
                // count is a signed byte, and the hero is used without a null check, so a hero
                // must already exist. The parsed actors replace the behaviour's skills as one
                // array.
                byte count = msg.readByte();
                GameScene world = GameWorld.getInstance().getHero();
                ActorInfo[] actors = new ActorInfo[count];

                for (int idx = 0; idx < count; ++idx) {
                    actors[idx] = ActorInfo.read(msg);
                }
                world.getBehaviour().setSkills(actors);
                break;
            }

            case 17:
                this.subtypeCode = type;
                // Kind 0 deactivates the hero, and the flag is set for every kind.
                if (type == 0) {
                    GameWorld.getInstance().getHero().setActive(false);
                }

                this.hasSubtype = true;
                break;

            case 19:
                // Kind 0 carries a byte that is stored as hitBonus. A hero still at cooldownRate 0
                // is then halted, set to hp -1 and moved to cooldownRate 1. A hero already at 1 is
                // left alone.
                if (type == 0) {
                    byte count = msg.readByte();

                    Mercenary mercenary;
                    (mercenary = GameWorld.getInstance().getHero()).getHeroData().hitBonus = count;
                    if (mercenary.getHeroData().cooldownRate == 0) {
                        mercenary.halt();
                        mercenary.getStats().setHp(-1);
                        mercenary.getHeroData().cooldownRate = 1;
                    }
                }
                break;

            case 21:
                this.typeCode = type;
                // Kind 0 carries an int that is read only to move past it. flagPending is set for
                // every kind.
                if (type == 0) {
                    msg.readInt();
                }

                this.flagPending = true;
                break;

            case 23: {
                int first = msg.readInt();
                int second = msg.readInt();

                Mercenary mercenary;
                (mercenary = GameWorld.getInstance().getHero()).getHeroData().lastValue = first;
                mercenary.getHeroData().lastValue = second;
                break;
            }

            case 25:
                // The string is consumed and discarded.
                msg.readString();
                break;

            case 33: {
                Mercenary mercenary;
                if ((mercenary = GameWorld.getInstance().getHero()) == null) {
                    mercenary = new Mercenary();
                    GameWorld.getInstance().setSpecialSlot(mercenary);
                    mercenary.setHero(new Hero());
                    if (mercenary.isDead()) {
                        mercenary.refreshState();
                        mercenary.getHeroData().refreshStats();
                    }
                }

                // The first byte is skipped. The next byte counts the items, and each item is
                // appended to the hero's bag in stream order.
                msg.readByte();

                byte count;
                Item2[] items = new Item2[count = msg.readByte()];

                for (int idx = 0; idx < count; ++idx) {
                    items[idx] = Item2.read(msg);
                    mercenary.getHeroData().getBag().append(items[idx]);
                }
                break;
            }

            case 35:
                this.countCode = type;
                // Only code 0 carries a count byte; other codes leave countValue as it was.
                if (this.countCode == 0) {
                    this.countValue = msg.readByte();
                }

                this.hasCount = true;
                break;

            case 37:
                this.levelCode = type;
                this.hasLevel = true;
                break;

            case 39:
                this.mapCode = type;
                this.hasMap = true;
                break;

            case 41:
                this.mapValue = type;
                this.hasMapValue = true;
                break;

            case 49: {
                NetMessage paramMessage = msg;
                // The first byte selects the mode and the second counts the records. Mode 0 reads
                // full items and replaces each bag entry with the same type id. Mode 1 reads a
                // short type id and a byte per record and subtracts. Any other mode, or a count of
                // zero or less, reads nothing more.
                byte mode = msg.readByte();
                byte countParam = paramMessage.readByte();
                if (mode != 0) {
                    if (mode == 1 && countParam > 0) {
                        Mercenary mercenary = GameWorld.getInstance().getHero();
                        short[] typeIds = new short[countParam];
                        byte[] counts = new byte[countParam];

                        for (int idx = 0; idx < countParam; ++idx) {
                            typeIds[idx] = paramMessage.readShort();
                            counts[idx] = paramMessage.readByte();
                            short typeId = typeIds[idx];
                            Item2 item;
                            short delta;
                            // The remaining amount is the item's current kind value minus the
                            // received count. Example: 5 minus 2 leaves 3, so setKind(3) is
                            // called; 5 minus 5 gives 0, and any result of 0 or less removes the
                            // item from the bag by type.
                            if ((delta = (short)((item = mercenary.getHeroData().getBag().findByType(typeId)).getKind() - counts[idx])) > 0) {
                                item.setKind((int)delta);
                            } else {
                                mercenary.getHeroData().getBag().removeByType(typeId);
                            }
                        }
                    }
                } else if (countParam > 0) {
                    Mercenary mercenary = GameWorld.getInstance().getHero();
                    Item2[] items1 = new Item2[countParam];

                    for (int idx = 0; idx < countParam; ++idx) {
                        items1[idx] = Item2.read(paramMessage);
                        short typeId = items1[idx].getTypeId();
                        mercenary.getHeroData().getBag().replace(typeId, items1[idx]);
                    }
                }
                break;
            }

            // Ids 53 and 65 read nothing and change nothing.
            case 53:
                break;

            case 55: {
                // Like id 19 but with no kind check and no halt: the byte goes straight into
                // hitBonus.
                byte curTime = msg.readByte();

                Mercenary mercenary;
                (mercenary = GameWorld.getInstance().getHero()).getHeroData().hitBonus = curTime;
                break;
            }

            case 57:
                this.extraCode = type;
                this.hasExtra = true;
                break;

            case 65:
                break;

            case 67: {
                Mercenary mercenary;
                (mercenary = GameWorld.getInstance().getHero()).revive();
                break;
            }

            case 69:
                // Mirrors id 1 for the secondary table and sets listReady for every kind.
                if (type == 0) {
                    DataTable.getSecondary();
                    DataTable.readSecondary(msg);
                }

                this.listReady = true;
                break;

            case 71:
                // getKind is read again here and stored as versionCode. Unlike most branches, the
                // string is read for every kind.
                this.versionCode = msg.getKind();
                this.versionText = msg.readString();
                this.hasVersion = true;
                break;

            case 73:
                this.recordCode = msg.getKind();
                // Code 0 installs a fresh Mercenary with setHero before the name is read.
                // recordPending is set in every case.
                if (this.recordCode == 0) {
                    Mercenary mercenary = new Mercenary();
                    GameWorld.getInstance().setHero(mercenary);
                }

                this.recordName = msg.readString();
                this.recordPending = true;
                break;

            case 81:
                this.groupCode = type;
                // Code 0 reads an actor info followed by an item info, a positive code reads a
                // string, and a negative code reads nothing further.
                if (this.groupCode == 0) {
                    this.groupInfo = ActorInfo.read(msg);
                    this.groupStack = ItemInfo.read(msg);
                } else if (this.groupCode > 0) {
                    this.groupText = msg.readString();
                }

                this.hasGroup = true;
                break;

            case 83: {
                // The short is always read first, so the stream stays aligned even when there is
                // no hero to receive it.
                short tagValue = msg.readShort();
                Mercenary mercenary;
                if ((mercenary = GameWorld.getInstance().getHero()) != null) {
                    Hero heroData;
                    (heroData = mercenary.getHeroData()).tagValue = tagValue;
                }
                break;
            }

            case 85: {
                byte repairCount;
                // repairCount is a signed byte. The byte loop index is enough, because a positive
                // count cannot exceed 127.
                byte[] repairData = new byte[repairCount = msg.readByte()];

                for (byte idx = 0; idx < repairCount; ++idx) {
                    repairData[idx] = msg.readByte();
                }

                Mercenary merc;
                (merc = GameWorld.getInstance().getHero()).getHeroData().setExtraData(repairData);
                break;
            }

            case 87:
                this.noteCode = type;
                // Code 0 fills noteText and any other code fills noteTextAlt, so each field keeps
                // its earlier value when the other branch runs.
                if (this.noteCode == 0) {
                    this.noteText = msg.readString();
                } else {
                    this.noteTextAlt = msg.readString();
                }

                this.hasNote = true;
                break;

            case 89:
                this.entryCode = type;
                // entryData is cleared first so that a nonzero code leaves it null instead of
                // holding an older list.
                this.entryData = null;
                if (this.entryCode == 0) {
                    this.entryData = new EntryList(msg);
                } else {
                    this.entryText = msg.readString();
                }

                this.hasEntry = true;
                break;

            case 97:
                this.labelText = msg.readString();
                this.hasLabel = true;
                break;

            case 99:
                // The two shorts are read only when a hero exists. Java evaluates arguments left
                // to right, so the first short becomes the first argument.
                if (GameWorld.getInstance().getHero() != null) {
                    GameWorld.getInstance().getHero().setAppearance(msg.readShort(), msg.readShort());
                }
                break;

            case 101:
                this.optionCode = type;
                // Like id 89, but only the first entry of the parsed list is kept.
                this.optionData = null;
                if (this.optionCode == 0) {
                    this.optionData = new EntryList(msg).entries[0];
                } else {
                    this.optionText = msg.readString();
                }

                this.hasOption = true;
        }

    }

    /**
     * Builds a message whose id is the opcode and whose body is the two shorts in argument order,
     * then hands it to writeTo.
     */
    private void sendOpWithArgs(short opcode, short arg1, short arg2) {
        NetMessage msg;
        (msg = new NetMessage()).setId((int)opcode);
        short[] args;
        (args = new short[2])[0] = arg1;
        args[1] = arg2;
        msg.writeShort(args[0]);
        msg.writeShort(args[1]);
        this.writeTo(msg);
    }

    /**
     * Resets the flag raised by id 1, which stays set until this runs.
     */
    public final void clearResetPending(boolean unused) {
        this.resetPending = false;
    }

    public final boolean isResetPending() {
        return this.resetPending;
    }

    /**
     * Opcodes 0, 16 and 20 share the two-short layout of sendOpWithArgs.
     */
    public final void queueOp0(short heroId, short amount) {
        this.sendOpWithArgs((short)0, heroId, amount);
    }

    public final void queueOp16(short orderId, short targetId) {
        this.sendOpWithArgs((short)16, orderId, targetId);
    }

    public final void queueOp20(short actorId, short orderId) {
        this.sendOpWithArgs((short)20, actorId, orderId);
    }

    /**
     * Resets the flag raised by id 21.
     */
    public final void clearFlagPending(boolean unused) {
        this.flagPending = false;
    }

    public final boolean isFlagPending() {
        return this.flagPending;
    }

    /**
     * Sends id 64 with only the kind set and no body.
     */
    public final void sendOp64(byte targetKind) {
        NetMessage msg;
        (msg = new NetMessage()).setKind(targetKind);
        msg.setId(64);
        this.writeTo(msg);
    }

    /**
     * Sends id 68 carrying a single int 0.
     */
    public final void sendOp68() {
        NetMessage msg;
        (msg = new NetMessage()).setId(68);
        msg.writeInt(0);
        this.writeTo(msg);
    }

    /**
     * Resets recordPending, which is raised by id 73.
     */
    public final void clearFlagT(boolean unused) {
        this.recordPending = false;
    }

    public final boolean isFlagT() {
        return this.recordPending;
    }

    /**
     * Sends id 88 carrying one byte.
     */
    public final void sendOp88(byte memberKind) {
        NetMessage msg;
        (msg = new NetMessage()).setId(88);
        msg.writeByte(memberKind);
        this.writeTo(msg);
    }
}
