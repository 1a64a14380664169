/*
 * Reads one suit bonus tier: a list of piece-count ids, then effects, each with a color flag, an
 * effect id and a value array. It writes its effect lines when one of its ids equals the equipped
 * count.
 */
package unnamed;

final class SuitBonus
{

	private byte count;

	private byte[] ids;

	private byte effectCount;

	private byte[] colorFlags;

	private short[] effectIds;

	private byte[] valueCounts;

	private int[][] effectValues;

	private ItemSuit suit;

	private SuitBonus(ItemSuit suit, NetMessage in, byte ignored)
	{
		this.suit = suit;
		count = in.readByte();
		ids = new byte[count];
		for (int i = 0; i < count; i++)
		{
			ids[i] = in.readByte();
		}
		effectCount = in.readByte();
		colorFlags = new byte[effectCount];
		effectIds = new short[effectCount];
		valueCounts = new byte[effectCount];
		effectValues = new int[effectCount][];
		for (int i = 0; i < effectCount; i++)
		{
			colorFlags[i] = in.readByte();
			effectIds[i] = in.readShort();
			valueCounts[i] = in.readByte();
			effectValues[i] = in.readIntArray(valueCounts[i]);
		}
	}

	SuitBonus(ItemSuit suit, NetMessage in)
	{
		this(suit, in, (byte) 0);
	}

	/**
	 * Prints the effects only for the first id that equals count. Each line carries the running
	 * number k, which starts at pos and is returned so the next tier continues from it. For
	 * example, pos 2 with two effects prints 2 and 3 and returns 4, while a tier with no matching
	 * id returns pos unchanged.
	 */
	static int describe(SuitBonus suit, StringBuffer buf, byte count, int pos)
	{
		int k = pos;
		for (int i = 0; i < suit.count; i++)
		{
			if (suit.ids[i] == count)
			{
				for (int j = 0; j < suit.effectCount; j++)
				{
					int colorTag = 0x6A6C6A;
					// A non-zero flag uses the header's color instead of the default.
					if (suit.colorFlags[j] != 0)
					{
						colorTag = 0x908858;
					}
					// The header is written once per ItemSuit.describe call, before the first
					// effect of any tier.
					if (ItemSuit.isBonusActive(suit.suit))
					{
						buf.append("/m");
						buf.append(MarkupText.itemTextTag(0x908858, "套装奖励:"));
						ItemSuit.setBonusActive(suit.suit, false);
					}
					String str = SkillEffectDispatcher
						.describeEffect(suit.effectIds[j], suit.effectValues[j]);
					buf.append("/m");
					buf
						.append(
							MarkupText.itemTextTag(
								colorTag, "(" + k + "件)" + str));
					k++;
				}
				break;
			}
		}
		return k;
	}

}
