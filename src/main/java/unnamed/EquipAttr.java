/*
 * When the message kind is 0, reads four price bytes; for any other kind, reads one string and
 * drops it.
 */
package unnamed;

public final class EquipAttr {
	private byte kind;
	public byte priceWhole;
	public byte priceFraction;
	public byte altPriceWhole;
	public byte altPriceFraction;

	public EquipAttr(NetMessage msg) {
		this.kind = msg.getKind();
		if (this.kind == 0) {
			this.priceWhole = msg.readByte();
			this.priceFraction = msg.readByte();
			this.altPriceWhole = msg.readByte();
			this.altPriceFraction = msg.readByte();
		} else {
			msg.readString();
		}

	}
}
