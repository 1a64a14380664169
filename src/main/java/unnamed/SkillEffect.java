/*
 * When the message kind is 0, decodes price bytes plus a list of materials; for any other kind,
 * decodes a single text.
 */
package unnamed;

public final class SkillEffect {
	public byte type;
	public String text;
	public byte priceWhole;
	public byte priceFraction;
	public byte altPriceWhole;
	public byte altPriceFraction;
	public byte materialCount;
	public Item2[] materials;

	public SkillEffect(NetMessage msg) {
		this.type = msg.getKind();
		if (msg.getKind() == 0) {
			this.priceWhole = msg.readByte();
			this.priceFraction = msg.readByte();
			this.altPriceWhole = msg.readByte();
			this.altPriceFraction = msg.readByte();
			this.materialCount = msg.readByte();
			// materialCount sets how many Item2 records follow; each one reads itself from the
			// same message in order.
			this.materials = new Item2[this.materialCount];

			for (int index = 0; index < this.materialCount; ++index) {
				this.materials[index] = Item2.read(msg);
			}
		} else {
			this.text = msg.readString();
		}

	}
}
