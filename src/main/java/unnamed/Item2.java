/*
 * Wraps an ItemData read from the network with its own stack count (kind), which starts at the
 * data's level byte, and forwards most queries to that data. drawWithCount paints a background
 * chosen by the data's slot byte, then the icon, then the count when it is above one. copy makes a
 * new wrapper over the same ItemData object, so only the count is separate between copies.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Item2
{

	/**
	 * Text colors, indexed by an item's slot value.
	 */
	public static final int[] colors =
	{
		0xFFFFFF, 0x9530FD, 0x18C20A, 0xFCFC8D, 0x99CCFF, 0xFFFFFF, 0xFFBB02 };

	public ItemData data;

	/**
	 * Stack count; ItemBag.add sums it when merging, and ItemBag.consume subtracts from it.
	 */
	private byte kind;

	public static Item2 read(NetMessage in)
	{
		Item2 item = new Item2();
		item.data = ItemData.read(in);
		// The starting count is the data's level byte, not a separate field.
		item.kind = item.data.getLevel();
		return item;
	}

	public final short getTypeId()
	{
		return data.getTypeId();
	}

	public final void setTypeId(short newId)
	{
		data.setTypeId(newId);
	}

	public byte getKind()
	{
		return kind;
	}

	public final void setKind(int newKind)
	{
		kind = (byte) newKind;
	}

	public final boolean isProtected()
	{
		return data.isTradable();
	}

	public final void draw(Graphics g, int x, int y, boolean isMyHero)
	{
		drawWithCount(g, x, y, getKind(), isMyHero);
	}

	public final void drawWithCount(Graphics g, int x, int y, int count, boolean myHero)
	{
		// Slot values 1 to 4 pick a frame from the items box sheet. Slot 6 fills a 25-pixel square
		// around (x, y) in the same orange as colors[6]. Any other value draws no background.
		switch (data.getSlot())
		{
			case 1:
				UiAssets.getItemsBox().draw(g, x, y, 1, 3);
				break;
			case 2:
				UiAssets.getItemsBox().draw(g, x, y, 0, 3);
				break;
			case 3:
				UiAssets.getItemsBox().draw(g, x, y, 2, 3);
				break;
			case 4:
				UiAssets.getItemsBox().draw(g, x, y, 3, 3);
				break;
			case 6:
				Painter.fillRect(g, x - 13, y - 13, 25, 25, 0xFFBB02);
				break;
		}
		if (data.icon != null)
		{
			data.icon.draw(g, x, y, 3, myHero);
		}
		// Counts of 0 or 1 show no number.
		if (count > 1)
		{
			ScreenPainter.drawNumberRtl(g, 6, count, x + 12, y + 4);
		}
	}

	public static void drawSlot(Graphics g, int x, int y)
	{
		UiAssets.drawItemsBox(g, x, y, 26, 26);
	}

	/**
	 * Returns the data's charges byte, which read leaves at 0 unless kind is 1.
	 */
	public final byte getSlot()
	{
		return data.getCharges();
	}

	/**
	 * Returns a color, colors[slot], not a slot index.
	 */
	public final int getWeaponSlot()
	{
		return data.getWeaponSlot();
	}

	public final String getName()
	{
		return data.getDisplayName();
	}

	public final String getSubName()
	{
		return data.getName();
	}

	public final StringBuffer describe()
	{
		return data.describe();
	}

	public final int getValue()
	{
		return data.getValue();
	}

	public final void resetCharges()
	{
		data.resetCharges();
	}

	public final boolean isTradable()
	{
		return data.isBindable();
	}

	public final int getRank()
	{
		return data.getRank();
	}

	public final int getWeaponType()
	{
		return data.getWeaponType();
	}

	public final Item2 copy()
	{
		Item2 item = new Item2();
		// The ItemData is shared rather than copied, so setTypeId or setIcon through either
		// wrapper affects both.
		item.data = data;
		item.kind = kind;
		return item;
	}

	public final String getDisplayName()
	{
		// The display name is wrapped in a markup tag colored by the slot's entry in colors.
		return MarkupText.itemTextTag(
			data.getWeaponSlot(), data.getDisplayName());
	}

	public final int getStatCount()
	{
		return data.getStatCount();
	}

	public final boolean hasSpecialAttr()
	{
		return data.hasSpecialAttr();
	}

	public final boolean isProtected2()
	{
		return data.isProtected();
	}
}
