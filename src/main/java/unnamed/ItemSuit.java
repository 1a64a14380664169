/*
 * Reads a count of SuitBonus entries and renders them into a tooltip. describe sets bonusActive so
 * that the first SuitBonus effect printed adds the suit header, which then clears the flag. Bonus
 * lines are numbered starting from 2.
 */
package unnamed;

public final class ItemSuit
{

	private byte pieceCount;

	private SuitBonus[] pieces;

	private boolean bonusActive;

	public ItemSuit(NetMessage in)
	{
		pieceCount = in.readByte();
		pieces = new SuitBonus[pieceCount];
		for (int i = 0; i < pieceCount; i++)
		{
			pieces[i] = new SuitBonus(this, in);
		}
	}

	public final StringBuffer
		describe(StringBuffer buf, byte equippedCount)
	{
		bonusActive = true;
		buf.append("/m");
		int pos = 2;
		for (int i = 0; i < pieceCount; i++)
		{
			pos = SuitBonus.describe(pieces[i], buf, equippedCount, pos);
		}
		return buf;
	}

	static boolean isBonusActive(ItemSuit suit)
	{
		return suit.bonusActive;
	}

	static void setBonusActive(ItemSuit suit, boolean active)
	{
		// Always clears the flag, whatever value is passed.
		suit.bonusActive = false;
	}

}
