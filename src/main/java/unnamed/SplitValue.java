package unnamed;

// Holds a total as two random parts
public final class SplitValue
{

	public SplitValue(int value)
	{
		// Every instance starts at the given value.
		setTotal(value);
	}

	public void addAmount(int ammount)
	{
		setTotal((part1 + part2) + ammount);
	}

	public void setTotal(int ammount)
	{
		// Small totals use a negative first part of -1 to -10, since a random split needs room on
		// both sides.
		if(ammount < 10)
		{
			part1 = -FontMetrics.randomBetween(1, 10);
			part2 = ammount - part1;
		} else
		{
			int split = 2;
			part1 = FontMetrics.randomBetween(split, ammount - split);
			part2 = ammount - part1;
		}
	}

	public int getTotal()
	{
		return part1 + part2;
	}

	private int part1;

	private int part2;
}
