/*
 * Decodes one item definition from a NetMessage in a fixed field order. It can also look up a
 * secondary value for the item's id in the shared ResourceTable.
 */
package unnamed;

public final class ItemInfo {
	public short id;
	private byte attrCount;
	public byte rarity;
	public String title;
	public String description;
	public short[] attrIds;
	public int price;
	public int cost;
	public int minValue;
	public int maxValue;
	public int durability;
	public byte category;
	public byte subCategory;
	public byte stackable;
	public byte level;
	public byte quality;
	public byte bindType;
	public byte slot;
	public byte flags;

	public static ItemInfo read(NetMessage msg) {
		ItemInfo item = new ItemInfo();
		item.id = msg.readShort();
		// This byte, and the ones before price and after flags, are read only to keep the later
		// fields aligned.
		msg.readByte();
		item.stackable = msg.readByte();
		item.rarity = msg.readByte();
		item.category = msg.readByte();
		item.attrCount = msg.readByte();
		// attrCount must be read before this call, because it sets how many shorts the array
		// takes.
		item.attrIds = msg.readShortArray(item.attrCount);
		item.subCategory = msg.readByte();
		msg.readByte();
		item.price = msg.readInt();
		item.level = msg.readByte();
		item.quality = msg.readByte();
		item.title = msg.readString();
		item.description = msg.readString();
		item.cost = msg.readInt();
		item.minValue = msg.readInt();
		item.maxValue = msg.readInt();
		item.bindType = msg.readByte();
		item.durability = msg.readInt();
		item.slot = msg.readByte();
		item.flags = msg.readByte();
		msg.readByte();
		return item;
	}

	/**
	 * Returns -1 when the table has no record with this id.
	 */
	public final short getSecondValue() {
		return ResourceTable.getInstance().getSecondaryValue(this.id);
	}
}
