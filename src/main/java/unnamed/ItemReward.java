/*
 * Reads a money amount and a type byte, followed by an Item2 only when the type is 1, and renders
 * them as markup lines that each start with "/m". The item line shows the subname, colored by the
 * item's slot.
 */
package unnamed;

public final class ItemReward
{

	private int amount;

	private byte type;

	private Item2 item;

	public static ItemReward read(NetMessage in)
	{
		ItemReward inst = new ItemReward();
		inst.amount = in.readInt();
		inst.type = in.readByte();
		if (inst.type == 1)
		{
			inst.item = Item2.read(in);
		}
		return inst;
	}

	public final Item2 getItem()
	{
		return item;
	}

	public final byte getType()
	{
		return type;
	}

	public final String describe()
	{
		StringBuffer str = new StringBuffer();
		if (amount > 0)
		{
			str.append("/m");
			str.append(MoneyRenderer.formatMoney(amount));
		}
		if (type == 1)
		{
			str.append("/m");
			str.append(MarkupText.itemTextTag(
				item.getWeaponSlot(), item.getSubName()));
		}
		return str.toString();
	}

	public final boolean isEmpty()
	{
		// Empty means type 0 and no money; the non-short-circuit & evaluates both sides.
		return type == 0 & amount == 0;
	}

}
