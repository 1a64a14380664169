package unnamed;

/**
 * One goods entry of the mall: the item sold, its shop id, prices in both currencies (now and
 * before a discount), the points a purchase gives and a description of the offer.
 */
public final class Attribute extends Item2 {
	public short id;
	public short price;
	public short couponPrice;
	public short originalPrice;
	public short originalCouponPrice;
	public int points;
	public String description;

	public Attribute(NetMessage msg) {
		// Fields are read in wire order: id, item data, four prices, points, description.
		id = msg.readShort();
		// Stored in the data field inherited from Item2.
		data = ItemData.read(msg);
		// As in Item2.read, the stack count starts at the data's level byte.
		setKind(data.getLevel());
		// The current prices come first, then the prices before the discount, each in both
		// currencies.
		price = msg.readShort();
		couponPrice = msg.readShort();
		originalPrice = msg.readShort();
		originalCouponPrice = msg.readShort();
		points = msg.readInt();
		description = msg.readString();
	}
}
