package unnamed;

public class ItemBag
{

	private Item2[] items;

	protected short count;

	private short capacity;

	public ItemBag(short capacity)
	{
		this.capacity = capacity;
		items = new Item2[this.capacity];
	}

	protected ItemBag()
	{
	}

	public final void clear()
	{
		for (byte i = 0; i < count; i++)
		{
			items[i] = null;
		}
		count = 0;
	}

	/**
	 * A stackable item merges its count into the first entry of the same type and is itself not
	 * stored. Otherwise it is appended if there is room. Returns false when the item is null or
	 * the bag is full.
	 */
	public final boolean add(Item2 item)
	{
		if (item == null)
		{
			return false;
		}
		if (item.isTradable())
		{
			for (int i = 0; i < count; i++)
			{
				if (items[i].getTypeId() == item.getTypeId())
				{
					items[i].setKind(items[i].getKind() + item.getKind());
					return true;
				}
			}
		}
		if (count < capacity)
		{
			items[count] = item;
			count++;
			return true;
		}
		return false;
	}

	public final void append(Item2 item)
	{
		if (count < capacity)
		{
			items[count] = item;
			count++;
		}
	}

	public final Item2 get(int index)
	{
		if (index < 0 || index >= count)
		{
			return null;
		}
		return items[index];
	}

	public final Item2 findByType(short needle)
	{
		for (int i = 0; i < count; i++)
		{
			if (items[i] == null)
			{
				continue;
			}
			if (items[i].getTypeId() == needle)
			{
				return items[i];
			}
		}
		return null;
	}

	/** @param n Minimum stack size; 1 or less matches any stack. */
	public final Item2 findByName(String name, byte n)
	{
		for (int i = 0; i < count; i++)
		{
			// Matches on the item description, not on the name.
			if (items[i].data.getDescription().equals(name))
			{
				if (n <= 1 || items[i].getKind() >= n)
				{
					return items[i];
				}
			}
		}
		return null;
	}

	public final Item2 findByName(String name)
	{
		return findByName(name, (byte) 1);
	}

	/**
	 * Replaces the item with the given type id, or appends the item if none matches.
	 */
	public final void replace(short typoNeedle, Item2 items)
	{
		for (int i = 0; i < count; i++)
		{
			if (this.items[i] == null)
			{
				continue;
			}
			if (this.items[i].getTypeId() == typoNeedle)
			{
				this.items[i] = items;
				return;
			}
		}
		append(items);
	}

	public final void setItem(int i, Item2 item)
	{
		items[i] = item;
	}

	public final boolean consumeByType(short typeId, int amount)
	{
		for (int i = 0; i < count; i++)
		{
			if (items[i].getTypeId() == typeId)
			{
				return consume(i, amount);
			}
		}
		return false;
	}

	public final boolean consumeAllByType(short typeId)
	{
		return consumeByType(typeId, 99);
	}

	/**
	 * @param n Amount to subtract from the stack size.
	 */
	public final boolean consume(int index, int n)
	{
		if (index < 0 || index >= count)
		{
			return false;
		}
		// The stack count is clamped at 0. Removing an entry shifts later items down, so slots 0
		// to count-1 stay filled. Returns true for any valid index.
		int nkind = items[index].getKind();
		nkind -= n;
		items[index].setKind(nkind < 0 ? 0 : nkind);
		if (items[index].getKind() <= 0)
		{
			items[index] = null;
			count--;
			for (int i = index; i < count; i++)
			{
				items[i] = items[i + 1];
				items[i + 1] = null;
			}
			return true;
		}
		return true;
	}

	/**
	 * Subtracts up to 99 from the stack at the given index.
	 */
	public final boolean consumeAllAt(int index)
	{
		return consume(index, 99);
	}

	/**
	 * Drops the entry at the index whatever its stack count; later entries shift down.
	 */
	public final void remove(int index)
	{
		count--;
		for (int i = index; i < count; i++)
		{
			items[i] = items[i + 1];
		}
		items[count] = null;
	}

	/**
	 * Drops the first entry of the type whatever its stack count.
	 */
	public final void removeByType(short typeId)
	{
		for (int i = 0; i < count; i++)
		{
			if (items[i].getTypeId() == typeId)
			{
				remove(i);
				return;
			}
		}
	}

	public final short size()
	{
		return count;
	}

	/**
	 * @param interactive Keeps only the items it accepts; null keeps all.
	 */
	public final ItemBag filter(Renderable interactive)
	{
		// The copied items share their ItemData with this bag.
		ItemBag copy = new ItemBag(size());
		for (int i = 0; i < count; i++)
		{
			Item2 item = get(i).copy();
			if (interactive != null)
			{
				if (interactive.accepts(item))
				{
					copy.add(item);
				}
			}
			else
			{
				copy.add(item);
			}
		}
		return copy;
	}

	/**
	 * Returns the index of the first item of category 10 with the given weapon type,
	 * -2 if the bag has no capacity, otherwise -1.
	 */
	public final int findSlot(int mode, int arg2, int arg3)
	{
		// Scans the whole capacity rather than just count.
		for (int i = 0; i < capacity; i++)
		{
			if (items[i] != null && items[i].getRank() == 10 &&
				items[i].getWeaponType() == arg2)
			{
				return i;
			}
		}
		if (capacity == 0)
		{
			return -2;
		}
		return -1;
	}

	public final short getCapacity()
	{
		return capacity;
	}

}
