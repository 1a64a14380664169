/*
 * Keeps groups of public reply fields, each paired with a has-flag, and builds the outgoing
 * commands for units, items and the tower. Each command fills a fresh NetMessage with an id, an
 * optional kind and a body and passes it to writeTo. sendToggle also clears one flag before
 * sending, and removeEntry edits the parallel item cost arrays in place.
 */
package unnamed;

public final class UnitCommand extends BasePacket {
	public boolean pendingA = false;
	public byte sideKind;
	public byte sideLevel;
	public ItemBag sideUnit;
	public boolean hasSide = false;
	public byte sideSlot;
	public Item2 sideItem;
	public boolean hasItem = false;
	public byte itemKind;
	public short itemId;
	public short[] itemIds;
	public byte[] itemFlags;
	public boolean repairPending = false;
	public int itemTotal;
	public short itemCount;
	public short[] itemCosts;
	public int[] itemGold;
	public boolean replyReady = false;
	public byte goldKind;
	public boolean hasGoldKind = false;
	public byte tierKind;
	public boolean hasTier = false;
	public int tierValue;
	public short tierId;
	public ItemBag tierUnit;
	public boolean hasTierUnit = false;
	public byte unitKind;
	public short unitId;
	public short[] unitIds;
	public byte[] unitFlags;
	public Item2[] unitItems;
	public boolean hasUnits = false;
	public byte unitRank;
	public short unitSlots;
	public short[] unitCosts;
	public byte[] unitCostFlags;
	public boolean hasUnitCosts = false;
	public byte unitLevel;
	public String unitName;
	public boolean hasUnitName;
	public byte unitState;
	public String unitTitle;
	public int unitScore;
	public boolean hasScore;
	public String unitNote;
	public boolean hasNote;
	public byte noteKind;
	public String noteText;
	public String noteLabel;
	public boolean hasNoteLabel;
	public String noteBody;
	public boolean hasNoteBody;
	public String noteTag;
	public boolean hasNoteTag;
	public byte tagKind;
	public LoanGroup tagHolder;
	public String tagName;
	public boolean hasTag;
	public String tagValue;
	public boolean hasTagValue;
	public byte tagCode;
	public String tagTitle;
	public byte tagLevel;
	public ItemBag tagUnit;
	public int[] tagIds;
	public boolean hasTagIds;
	public byte tagMode;
	public String tagDesc;
	public boolean hasTagDesc;
	public String tagLink;
	public boolean hasTagLink;
	public int tagTotal;
	public boolean hasTagTotal;
	public byte tagWeight;
	public byte[] tagWeights;
	public String[] tagNames;
	public String[] tagAliases;
	public boolean hasAliases;
	public byte aliasKind;
	public String aliasText;
	public byte aliasCode;
	public byte[] aliasFlags;
	public String[] aliasList;
	public boolean hasAliasList;
	public byte aliasLevel;
	public boolean hasAliasLevel;
	public byte aliasRank;
	public String aliasLabel;
	public boolean hasAliasLabel;
	public byte aliasSlot;
	public String aliasDesc;
	public boolean hasAliasDesc;
	public String aliasTitle;
	public String aliasNote;
	public boolean hasAliasNote;
	public boolean hasAliasFlag;
	public byte aliasFlag;
	public String aliasTag;
	public boolean hasAliasTag;
	public byte aliasCount;
	public short aliasId;
	public ItemBag aliasUnit;
	public boolean hasAliasUnit;
	public byte aliasType;
	public String aliasHint;
	public String aliasSource;
	public byte sourceKind;
	public boolean hasSource;
	public String sourceText;
	public boolean hasSourceText;
	public byte sourceLevel;
	public byte sourceRank;
	public int[] sourceIds;
	public String[] sourceNames;
	public String sourceTitle;
	public boolean hasSourceTitle;
	public String sourceDesc;
	public boolean hasSourceDesc;
	public String sourceNote;
	public short sourceCount;
	public byte sourceWeight;
	public short[] sourceCosts;
	public ItemBag sourceUnit;
	public byte[] sourceFlags;
	public int[] sourceTotals;
	/**
	 * Reply 0x29 to the NPC action request (MenuScreen): the kind, then the text for kind 0 or the
	 * error text for any other kind.
	 */
	public boolean hasSourceName;
	public byte sourceState;
	public String sourceName;
	public String sourceMessage;

	public UnitCommand(int code) {
		super(5);
	}

	/**
	 * Cleared by DeathTowerScreen before it asks for the next tower floor (setMode) and before it
	 * asks to leave the tower (release).
	 */
	public boolean resetFlag;
	public boolean resetDone;
	/** Reply 0x13 to the repair-all request (RepairPanel): the result code, then the flag. */
	public byte resultCode;
	public boolean resultReady;

	/**
	 * The flag goes out as the kind: the depot to sort plus one, or 0 for the death tower.
	 */
	public final void setMode(byte flag) {
		NetMessage packet;
		(packet = new NetMessage()).setKind(flag);
		packet.setId(102);
		this.writeTo(packet);
	}

	/**
	 * Message 104 goes out with neither a kind nor a body.
	 */
	public final void release() {
		NetMessage packet;
		(packet = new NetMessage()).setId(104);
		this.writeTo(packet);
	}

	/**
	 * Toggle 1 sends message 86 and toggle 2 sends message 88, after first clearing hasAliasLabel
	 * or hasAliasDesc respectively. Any other value leaves setId uncalled but still writes the
	 * coordinates.
	 */
	public final void sendToggle(short x, short y, byte toggle) {
		NetMessage packet = new NetMessage();
		if (toggle == 1) {
			this.hasAliasLabel = false;
			packet.setId(86);
		} else if (toggle == 2) {
			this.hasAliasDesc = false;
			packet.setId(88);
		}

		packet.writeShort(x);
		packet.writeShort(y);
		this.writeTo(packet);
	}

	/**
	 * The kind travels in the header; the body is x, y, action, target id and option, in that
	 * order.
	 */
	public final void sendAttackOrder(short x, short y, byte action, short targetId, byte option, byte kind) {
		NetMessage packet;
		(packet = new NetMessage()).setId(1346);
		packet.setKind(kind);
		packet.writeShort(x);
		packet.writeShort(y);
		packet.writeByte(action);
		packet.writeShort(targetId);
		packet.writeByte(option);
		this.writeTo(packet);
	}

	/**
	 * The body is x, y and the leader id, followed by one id short and one slot byte for each
	 * entry of ids. slots must be at least as long as ids, or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final void sendFormation(byte kind, short x, short y, short leaderId, short[] ids, byte[] slots) {
		NetMessage packet;
		(packet = new NetMessage()).setId(1304);
		packet.setKind(kind);
		packet.writeShort(x);
		packet.writeShort(y);
		packet.writeShort(leaderId);

		for (int i = 0; i < ids.length; i++) {
			packet.writeShort(ids[i]);
			packet.writeByte(slots[i]);
		}

		this.writeTo(packet);
	}

	/**
	 * Uses the same layout as sendFormation, sent under message 1302.
	 */
	public final void sendFormationAlt(byte kind, short x, short y, short leaderId, short[] ids, byte[] slots) {
		NetMessage packet;
		(packet = new NetMessage()).setId(1302);
		packet.setKind(kind);
		packet.writeShort(x);
		packet.writeShort(y);
		packet.writeShort(leaderId);

		for (int i = 0; i < ids.length; i++) {
			packet.writeShort(ids[i]);
			packet.writeByte(slots[i]);
		}

		this.writeTo(packet);
	}

	/**
	 * Uses the same body as the formation commands, with no kind set, sent under message 1286.
	 */
	public final void sendGroupOrder(short x, short y, short leaderId, short[] ids, byte[] slots) {
		NetMessage packet;
		(packet = new NetMessage()).setId(1286);
		packet.writeShort(x);
		packet.writeShort(y);
		packet.writeShort(leaderId);

		for (int i = 0; i < ids.length; i++) {
			packet.writeShort(ids[i]);
			packet.writeByte(slots[i]);
		}

		this.writeTo(packet);
	}

	/**
	 * Drops one entry from the parallel itemCosts and itemGold arrays by shifting the later
	 * entries left. For itemCount 4 and index 1, the count becomes 3 and entries 2 and 3 move into
	 * 1 and 2, while the last array slot keeps its old value. Removing the last entry shifts
	 * nothing.
	 */
	public final void removeEntry(int index) {
		// The count is reduced first, so the loop stops one short of the old end, where i + 1 is
		// still in range.
		this.itemCount--;

		for (int i = index; i < this.itemCount; i++) {
			this.itemCosts[i] = this.itemCosts[i + 1];
			this.itemGold[i] = this.itemGold[i + 1];
		}
	}
}
