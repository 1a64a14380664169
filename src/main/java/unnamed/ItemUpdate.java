/*
 * Applies the incoming messages of a task and item module and sends two item requests. readItem
 * dispatches on the low byte of the id, stores what each case reads and raises that case's
 * has-flag; several cases instead feed the task list or the object registry directly. The item
 * list is created by message 5, rebuilt in place by message 35 and read through getItemCount,
 * getItem and findItemById. Those later calls therefore need a message 5 with kind 0 to have
 * arrived first.
 */
package unnamed;

import java.util.Vector;

public final class ItemUpdate extends BasePacket {
	public boolean hasHeader;
	public MessageEntry header;
	public boolean hasList;
	private ByteList itemList;
	public boolean hasDetail;
	public ScriptAction detail;
	public boolean hasAux;
	public ConditionParser aux;
	public byte auxKind;
	public byte auxLevel;
	public int auxValue;
	public String auxName;
	public boolean hasGroup;
	public byte groupKind;
	public boolean hasGroupInfo;
	public byte groupCode;
	public TaskHeader groupInfo;
	/**
	 * Collects whole message-25 objects, unparsed, in the order they arrive.
	 */
	public Vector entries = new Vector();
	public boolean hasEntries;
	public byte entryKind;
	public byte entryLevel;
	public ScriptAction entryDetail;
	public String entryText;
	public boolean hasEntryText;
	public String entryTitle;
	public byte entryCount;
	public boolean hasEntryCount;
	public byte entryState;
	public GroupBlock entryExtra;
	public String entryNote;
	public boolean hasEntryNote;
	private byte entryMode;
	public ContentEntry entryMeta;

	public ItemUpdate(int code) {
		super(7);
	}

	public final void readItem(NetMessage pkt) {
		byte kind = pkt.getKind();
		switch (pkt.getId() & 255) {
			case 1:
				if (kind == 0) {
					// The TaskList2 is built from the packet and is not kept here.
					new TaskList2(pkt);
				}
				break;
			case 3:
				if (kind == 0) {
					this.header = new MessageEntry(pkt);
				}

				this.hasHeader = true;
				return;
			case 5:
				if (kind == 0) {
					byte size = pkt.readByte();
					// Each message 5 with kind 0 replaces the whole list with a new one holding
					// size entries.
					this.itemList = new ByteList(5, 1);

					for (int i = 0; i < size; i++) {
						this.itemList.add(new TextEntry(pkt));
					}
				}

				this.hasList = true;
				return;
			case 7:
				if (kind == 0) {
					this.detail = new ScriptAction(pkt);
				}

				this.hasDetail = true;
				return;
			case 9:
				// The ConditionParser reads first, and only its kind 0 lets the aux block follow.
				// In that block, auxKind 1 adds a level, a value and a name, auxKind 2 adds only a
				// name, and other kinds add nothing.
				this.aux = new ConditionParser(pkt);
				if (this.aux.kind == 0) {
					this.auxKind = pkt.readByte();
					if (this.auxKind == 1) {
						this.auxLevel = pkt.readByte();
						this.auxValue = pkt.readInt();
						this.auxName = pkt.readString();
					} else if (this.auxKind == 2) {
						this.auxName = pkt.readString();
					}
				}

				this.hasAux = true;
				return;
			case 17:
				this.entryKind = pkt.getKind();
				if (this.entryKind == 0) {
					this.entryLevel = pkt.readByte();
					this.entryDetail = new ScriptAction(pkt);
				} else if (this.entryKind > 0) {
					this.entryText = pkt.readString();
				}

				this.hasEntries = true;
				return;
			case 19:
				this.entryTitle = pkt.readString();
				// The condition is parsed only to move past it.
				new ConditionParser(pkt);
				this.hasEntryText = true;
				return;
			case 21:
				this.groupKind = kind;
				this.entryCount = pkt.readByte();
				// A progress record follows only when the count is exactly 1. A task id of 0 is
				// cleared before its progress is added.
				if (this.entryCount == 1) {
					byte taskId;
					if ((taskId = pkt.readByte()) == 0) {
						TaskList2.getInstance().findEntry(taskId).clear();
					}

					TaskList2.getInstance().findEntry(taskId).add(new TaskProgress(pkt, taskId));
				}

				this.hasGroup = true;
				return;
			case 23:
				this.groupCode = kind;
				this.groupInfo = new TaskHeader(pkt);
				this.hasGroupInfo = true;
				return;
			case 25:
				this.entries.addElement(pkt);
				return;
			case 33:
				// Every registry unit is first set to mode 3. Units named in the message then get
				// their sent mode, so unlisted units stay at 3. Records for cells without a unit
				// are still consumed.
				ObjectRegistry registry = DataContext.getInstance().getRegistry();

				for (int i = 0; i < registry.size(); i++) {
					registry.getUnits()[i].setMode((byte) 3);
				}

				byte unitCount = pkt.readByte();

				for (int i = 0; i < unitCount; i++) {
					short x = pkt.readShort();
					short y = pkt.readShort();
					byte mode = pkt.readByte();
					NpcSprite unit;
					if ((unit = registry.findUnit(x, y)) != null) {
						unit.setMode(mode);
					}
				}

				return;
			case 35:
				// Reuses the list built by message 5, emptying it before the new entries are
				// added.
				this.itemList.clear();
				byte listSize = pkt.readByte();

				for (int i = 0; i < listSize; i++) {
					TextEntry entry = new TextEntry(pkt);
					this.itemList.add(entry);
				}

				return;
			case 37:
				// Uses the same per-record layout as message 21, repeated progressCount times,
				// with task 0 cleared at each occurrence.
				byte progressCount = pkt.readByte();

				for (byte i = 0; i < progressCount; i++) {
					byte taskId;
					if ((taskId = pkt.readByte()) == 0) {
						TaskList2.getInstance().findEntry(taskId).clear();
					}

					TaskList2.getInstance().findEntry(taskId).add(new TaskProgress(pkt, taskId));
				}

				return;
			case 39:
				this.entryState = kind;
				if (this.entryState == 0) {
					this.entryExtra = new GroupBlock(pkt);
				} else {
					this.entryNote = pkt.readString();
				}

				this.hasEntryCount = true;
				return;
			case 41:
				this.entryMode = kind;
				if (this.entryMode == 0) {
					this.entryMeta = new ContentEntry(pkt);
				} else {
					// The string is read only to consume it.
					pkt.readString();
				}

				this.hasEntryNote = true;
			// Ids not listed here fall through and change nothing.
			default:
		}
	}

	public final void sendItemSlot(short x, short y, int itemId, short count) {
		// Message 22 carries the cell, the item id and the count, in that order.
		NetMessage packet;
		(packet = new NetMessage()).setId(22);
		packet.setPayload(new byte[6]);
		packet.writeShort(x);
		packet.writeShort(y);
		packet.writeInt(itemId);
		packet.writeShort(count);
		this.writeTo(packet);
	}

	public final void sendItemCount(byte slot, int count) {
		// Message 2 carries the slot byte followed by the int count.
		NetMessage packet;
		(packet = new NetMessage()).setId(2);
		packet.setPayload(new byte[5]);
		packet.writeByte(slot);
		packet.writeInt(count);
		this.writeTo(packet);
	}

	public final int getItemCount() {
		return this.itemList.size();
	}

	public final TextEntry getItem(int index) {
		return (TextEntry) this.itemList.get(index);
	}

	/**
	 * A linear scan comparing idA; it returns the first match, or null when no entry matches.
	 */
	public final TextEntry findItemById(int id) {
		for (int i = 0; i < this.itemList.size(); i++) {
			TextEntry entry;
			if ((entry = this.getItem(i)).idA == id) {
				return entry;
			}
		}

		return null;
	}
}
