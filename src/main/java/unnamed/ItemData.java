/*
 * Holds one item's properties as read from a NetMessage and builds its tooltip text. read consumes
 * fields in a fixed order and unpacks a flags int into booleans. It builds an icon label, and only
 * when the kind byte is 1 does it read attribute lists, enchant data, charges and then either
 * ItemStats or extra text, so how far it advances the stream depends on kind and category.
 * describeFull turns the fields into markup text whose lines are separated by "/m". Its
 * requirement lines compare the item's needs against the hero's data while MercenaryScreen.active
 * is set, and otherwise against the player's profile.
 */
package unnamed;

public final class ItemData
{

	/** @see #isProtected() */
	private boolean protectedFlag;

	private short typeId;

	private String name;

	private String subName;

	private String description;

	private int value;

	private boolean tradable;

	private boolean bindable;

	private boolean bound;

	private boolean locked;

	private boolean stackable;

	/**
	 * Read from the network; Item2.read uses it as the starting stack count.
	 */
	private byte level;

	/**
	 * Per-stack limit, shown at the end of the tooltip only when stackable is set.
	 */
	private byte stackCount;

	/**
	 * Returned by getRequiredAttr.
	 */
	private byte rank;

	/**
	 * Shown when positive; appendRequirements prints it without comparing it to the unit.
	 */
	private int requiredLevel;

	/**
	 * Compared with the unit's level in appendRequirements; a lower level draws the line in red.
	 */
	private int requiredAttr;

	/**
	 * Index into Item2.colors for the name color, so it must be 0 to 6 or getWeaponSlot throws
	 * ArrayIndexOutOfBoundsException. It also picks the background in Item2.drawWithCount, and the
	 * value 2 enables the suit and owner-note lines.
	 */
	private byte slot;

	/**
	 * Chooses both the read path and the tooltip layout: 100, the 200 range, and 1000 each get
	 * their own handling.
	 */
	private int category;

	private int weaponType;

	/**
	 * 1 means the detailed block was read; any other value leaves attrs null, and the tooltip
	 * shows a single fixed line in place of the details.
	 */
	private byte kind;

	private AttrList attrs;

	private byte hasEnchant;

	private String enchantText;

	private Enchant enchant;

	/**
	 * Read only when kind is 1; isLocked reports whether it is above zero.
	 */
	private byte charges;

	private ItemStats stats;

	private String extraText;

	/**
	 * Returned by getCategory, and shown with its label when positive.
	 */
	private byte occupiedSpace;

	private boolean unique;

	private boolean flagC;

	/**
	 * Read only for category 1000.
	 */
	private byte taskFlag;

	/**
	 * Read right after attrs; describeFull does not use it.
	 */
	public AttrList extAttrs;

	/**
	 * Shown in the tooltip only for slot 2 items.
	 */
	private String ownerNote;

	protected TextLabel icon;

	public final boolean isProtected()
	{
		return protectedFlag;
	}

	public static ItemData read(NetMessage in)
	{
		ItemData item = new ItemData();
		item.typeId = in.readShort();
		item.name = in.readString();
		item.subName = in.readString();
		item.description = in.readString();
		item.value = in.readInt();
		// Bit 0x4 and the bits above 0x100 are not read.
		int flags = in.readInt();
		item.tradable = (flags & 0x1) != 0;
		item.bindable = (flags & 0x2) != 0;
		item.stackable = (flags & 0x8) != 0;
		item.unique = (flags & 0x10) != 0;
		item.flagC = (flags & 0x20) != 0;
		item.bound = (flags & 0x40) != 0;
		item.locked = (flags & 0x80) != 0;
		item.protectedFlag = (flags & 0x100) != 0;
		item.level = in.readByte();
		item.stackCount = in.readByte();
		item.rank = in.readByte();
		item.requiredLevel = in.readInt();
		item.requiredAttr = in.readInt();
		item.slot = in.readByte();
		item.category = in.readInt();
		item.weaponType = in.readInt();
		String iconId = in.readString();
		StringBuffer iconPath = new StringBuffer();
		// The path is the id followed by the first entry of AssetTypes.EXTENSIONS. It is built
		// even when the id is empty and then goes unused.
		iconPath.append(iconId).append(AssetTypes.EXTENSIONS[0]);
		String iconFile = iconPath.toString();
		// An empty id gets the named placeholder label instead of a file path; both labels receive
		// UiAssets.itemNoneImage.
		if (iconId.equals(""))
		{
			item.icon = new TextLabel("10_ted_itemnone", UiAssets.itemNoneImage);
		}
		else
		{
			item.icon = new TextLabel(true, (byte) 10, iconFile, UiAssets.itemNoneImage);
		}
		// This byte is read and discarded so that the next read lands on the owner note.
		in.readByte();
		item.ownerNote = in.readString();
		item.kind = in.readByte();
		// Every field in this block is present in the stream only when kind is 1, so the reads
		// must match the sender's layout exactly or all later fields shift.
		if (item.kind == 1)
		{
			item.attrs = AttrList.read(in);
			item.extAttrs = AttrList.read(in);
			item.hasEnchant = in.readByte();
			if (item.hasEnchant == 1)
			{
				item.enchantText = in.readString();
			}
			// The enchant block has its own flag byte, which is consumed whether or not it is 1.
			if (in.readByte() == 1)
			{
				item.enchant = new Enchant(in);
			}
			item.charges = in.readByte();
			boolean weapon100 = false;
			boolean weapon200 = false;
			// Category 100, and 200 through 299, read ItemStats. Every other category reads extra
			// text and a space byte instead.
			if (item.category == 100)
			{
				weapon100 = true;
			}
			else if (item.category >= 200 && item.category < 300)
			{
				weapon200 = true;
			}
			if (weapon100 || weapon200)
			{
				item.stats = ItemStats.read(in, weapon100, weapon200);
			}
			else
			{
				item.extraText = in.readString();
				item.occupiedSpace = in.readByte();
				// Category 1000 carries one more string, which is read and discarded, and then the
				// task flag byte.
				if (item.category == 1000)
				{
					in.readString();
					item.taskFlag = in.readByte();
				}
			}
		}
		else
		{
			item.attrs = null;
		}
		return item;
	}

	public final byte getLevel()
	{
		return level;
	}

	public final short getTypeId()
	{
		return typeId;
	}

	public final void setTypeId(short newId)
	{
		typeId = newId;
	}

	public final byte getSlot()
	{
		return slot;
	}

	public final void resetSlot(byte slot)
	{
		this.slot = 0;
	}

	/**
	 * For example, slot 2 gives 0x18C20A.
	 */
	public final int getWeaponSlot()
	{
		int index = slot;
		return Item2.colors[index];
	}

	public final byte getCharges()
	{
		return charges;
	}

	/**
	 * Returns category; ItemBag.findSlot compares it with 10.
	 */
	public final int getRank()
	{
		return category;
	}

	/**
	 * Reports the stackable bit (0x8); Item2.isProtected forwards it.
	 */
	public final boolean isTradable()
	{
		return stackable;
	}

	/**
	 * Reports the stackable bit. Through Item2.isTradable, this lets ItemBag.add merge entries
	 * that share a type id.
	 */
	public final boolean isBindable()
	{
		return stackable;
	}

	public final String getDescription()
	{
		return description;
	}

	public final String getName()
	{
		return name;
	}

	public final int getValue()
	{
		return value;
	}

	public final StringBuffer describe()
	{
		return describeFull(null, (byte) -1, false);
	}

	public final int getWeaponType()
	{
		return weaponType;
	}

	public final void resetCharges()
	{
		if (stats != null)
		{
			stats.durability = stats.maxDurability;
		}
	}

	public final boolean hasSubName()
	{
		return subName.length() > 0;
	}

	public final String getDisplayName()
	{
		// The subname is used only when kind is 1 and the subname is not empty; otherwise the name
		// is returned.
		return kind == 1 && subName.length() > 0 ? subName : name;
	}

	public final boolean isUnique()
	{
		// Reports the tradable bit (0x1).
		return tradable;
	}

	public final boolean isBound()
	{
		// Reports the bindable bit (0x2).
		return bindable;
	}

	public final byte getKind()
	{
		return kind;
	}

	public final boolean isLocked()
	{
		return charges > 0;
	}

	public final int getSpeed()
	{
		// Example: value 100 gives 33, and for kind 0 it drops to 8 by integer division. A
		// negative value such as -10 gives -3, which is clamped to 0.
		int speed = value / 3;
		if (kind == 0)
		{
			speed /= 4;
		}
		return speed < 0 ? 0 : speed;
	}

	public final byte getStackCount()
	{
		return stackCount;
	}

	public final AttrList getAttrs()
	{
		return attrs;
	}

	public final ItemStats getStats()
	{
		return stats;
	}

	public final byte getCategory()
	{
		// Returns occupiedSpace, which stays 0 unless the non-stats branch of read filled it.
		return occupiedSpace;
	}

	public final int getAttackBonus()
	{
		// Scans attrs for id 2051 and returns the third value of the first match. It returns 0
		// when there is no match or attrs is null, which is the case whenever kind is not 1.
		if (attrs != null)
		{
			for (int i = 0; i < attrs.getCount(); i++)
			{
				if (attrs.getIds()[i] == 2051)
				{
					return attrs.getValues()[i][2];
				}
			}
			return 0;
		}
		return 0;
	}

	public final int getDefenseBonus()
	{
		// Same scan as getAttackBonus, but returns the first value of the match.
		if (attrs != null)
		{
			for (int i = 0; i < attrs.getCount(); i++)
			{
				if (attrs.getIds()[i] == 2051)
				{
					return attrs.getValues()[i][0];
				}
			}
			return 0;
		}
		return 0;
	}

	public final boolean isFlagC()
	{
		return flagC;
	}

	public final byte getTaskFlag()
	{
		return taskFlag;
	}

	public final Enchant getEnchant()
	{
		return enchant;
	}

	public final byte getRequiredAttr()
	{
		// Returns rank, the byte read right after stackCount.
		return rank;
	}

	public final String getOwnerNote()
	{
		// Returns extraText, not the ownerNote field.
		return extraText;
	}

	/**
	 * Sockets already holding an inlay; 0 for items without stats.
	 */
	public final int getSocketCount()
	{
		return stats == null ? 0 : stats.getAttrCount();
	}

	/**
	 * Sockets the item has (filled or not): x of attribute 2051, "镶嵌孔数(z/x)"; 0 without it.
	 * The stats byte that getFlag returns is the required profession, not a socket count.
	 */
	public final int getSocketLimit()
	{
		return getDefenseBonus();
	}

	public final int getStatCount()
	{
		// Gives the same result as getSocketCount.
		if (stats == null)
		{
			return 0;
		}
		return stats.getAttrCount();
	}

	public final boolean hasSpecialAttr()
	{
		// True when any attribute id is 2049; false for items without attrs.
		if (attrs != null)
		{
			for (int i = 0; i < attrs.getCount(); i++)
			{
				if (attrs.getIds()[i] == 2049)
				{
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Builds tooltip markup in this order: name lines, binding and protection notes, then for kind
	 * 1 the category block, attributes, enchant, inlays and slot-2 extras, and finally the stack
	 * size. enchantSrc and searchSlot are only passed on to ItemSuit.describe, and fromBag only
	 * changes the bound label; describe() passes null, -1 and false.
	 */
	public final StringBuffer describeFull(ItemSuit enchantSrc, byte searchSlot, boolean fromBag)
	{
		StringBuffer sb = new StringBuffer();
		// The name color follows slot through getWeaponSlot; white is used for labels and light
		// blue for values.
		String prefix = MarkupText.toHexColor(getWeaponSlot());
		String white = MarkupText.toHexColor(0xffffff);
		String light = MarkupText.toHexColor(0x99CCFF);
		boolean t100 = false;
		boolean t200 = false;
		if (category == 100)
		{
			t100 = true;
		}
		else if (category >= 200 && category <= 300)
		{
			t200 = true;
		}
		// An item with kind 1 and a subname shows the subname first, then the base name on its own
		// line.
		if (subName.length() > 0 && kind == 1)
		{
			sb.append(MarkupText.itemTextTag(prefix, subName));
			sb.append("/m").append(MarkupText.itemTextTag(prefix, name));
		}
		else
		{
			sb.append(MarkupText.itemTextTag(prefix, name));
		}
		// Binding text appears only when bindable (0x2) is set. Bound or locked selects the first
		// label, and fromBag then chooses between its two wordings.
		if (bindable)
		{
			if (bound || locked)
			{
				// "bound"
				sb.append(fromBag ? "(拾取绑定)" : "(已绑定)");
			}
			else
			{
				// "bound by character"
				sb.append("(角色绑定)");
			}
		}
		if (protectedFlag)
		{
			sb.append("/m").append(MarkupText.itemTextTag(0x18C20A, "(PK保护)"));
		}
		if (occupiedSpace > 0)
		{
			sb.append("/m");
			sb.append("占用空间").append(occupiedSpace);
		}
		if (category == 1000)
		{
			sb.append("/m");
			sb.append("任务物品");
		}
		if (kind == 1)
		{
			if (t200)
			{
				if (stats != null)
				{
					// Each stats line is printed only when its value is positive or non-zero.
					if (stats.modeValue > 0)
					{
						sb.append("/m").append(MarkupText.itemTextTag(white, "防御:")).append(
							MarkupText.itemTextTag(light, stats.modeValue));
					}
					if (stats.tier != 0)
					{
						sb
							.append("/m")
							.append(MarkupText.itemTextTag(white, "格挡:"))
							.append(MarkupText.itemTextTag(light, new StringBuffer(new StringBuffer().append(stats.tier).toString()).toString()));
					}
					if (stats.maxDurability > 0)
					{
						sb.append("/m");
						appendDurability(sb, white, light);
					}
				}
				appendRequirements(sb, white, light);
			}
			else if (t100)
			{
				// stats is set here, because read always fills it for kind 1 and category 100. A
				// modeByte of 0 selects the first damage label, and levelA-levelB form the damage
				// range.
				sb.append("/m").append(MarkupText.itemTextTag(white, stats.modeByte == 0 ? "单手伤害:" : "双手伤害:")).append(
					MarkupText.itemTextTag(light, new StringBuffer().append(stats.levelA).append("-").append(stats.levelB).toString()));
				sb.append("/m");
				appendDurability(sb, white, light);
				appendRequirements(sb, white, light);
				String weaponType;
				sb.append("/m");
				// Only 110 to 170, in steps of 10, have names. Any other value leaves weaponType
				// null, which String.valueOf prints as "null".
				switch (this.weaponType)
				{
					default:
						weaponType = null;
						break;
					case 110:
						weaponType = "剑";
						break;
					case 120:
						weaponType = "斧";
						break;
					case 130:
						weaponType = "权杖";
						break;
					case 140:
						weaponType = "法杖";
						break;
					case 150:
						weaponType = "手杖";
						break;
					case 160:
						weaponType = "法球";
						break;
					case 170:
						weaponType = "弓";
						break;
				}
				// The code maps to seven speed labels: 30 and above gives the first, and each step
				// of 10 lower gives the next. For example, 15 gives the third label, -5 the fifth,
				// and anything below -20 the last.
				short speed = stats.code;
				String msg;
				if (speed >= 30)
				{
					msg = "缓慢";
				}
				else if (speed >= 20)
				{
					msg = "慢速";
				}
				else if (speed >= 10)
				{
					msg = "较慢";
				}
				else if (speed >= 0)
				{
					msg = "一般";
				}
				else if (speed >= -10)
				{
					msg = "较快";
				}
				else if (speed >= -20)
				{
					msg = "快速";
				}
				else
				{
					msg = "急速";
				}
				sb.append(MarkupText.itemTextTag(white, new StringBuffer(String.valueOf(weaponType)).append("等级:").append(msg).append("攻击速度").toString()));
			}
			else
			{
				appendRequirements(sb, white, light);
			}
			if (unique)
			{
				sb.append("/m").append("装备唯一");
			}
			if (attrs != null)
			{
				for (int i = 0; i < attrs.getCount(); i++)
				{
					// Attributes whose description comes back empty are skipped.
					String attrStr = SkillEffectDispatcher.describeEffect(attrs.getIds()[i], attrs.getValues()[i]);
					if (attrStr.length() > 0)
					{
						sb.append("/m").append(MarkupText.itemTextTag(light, attrStr));
					}
				}
			}
			if (enchant != null)
			{
				sb.append("/m");
				sb.append("已强化:");
				// The enchant line shows the value, a plus sign and the text in orange.
				sb.append(MarkupText.itemTextTag(0xFFBB02, new StringBuffer().append(enchant.value).append('+').append(enchant.text).toString()));
			}
			if (hasEnchant == 1)
			{
				sb.append("/m");
				sb.append("已附魔:");
				sb.append(MarkupText.itemTextTag(0xFFBB02, enchantText));
			}
			if (stats != null)
			{
				// All inlay names are joined on one comma-separated line. Each name is colored by
				// Item2.colors at its type, so a type must be 0 to 6.
				for (byte i = 0; i < stats.attrCount; i++)
				{
					if (i == 0)
					{
						sb.append("/m");
						sb.append("镶嵌物:");
					}
					else
					{
						sb.append(",");
					}
					sb.append(MarkupText.itemTextTag(Item2.colors[stats.attrTypes[i]], stats.attrNames[i]));
				}
			}
			// Only slot 2 items show suit bonuses and the owner note.
			boolean isWeapon = slot == 2;
			if (isWeapon)
			{
				if (enchantSrc != null)
				{
					// searchSlot is passed on as the equipped count that SuitBonus ids are matched
					// against.
					enchantSrc.describe(sb, searchSlot);
				}
				if (ownerNote != null && ownerNote.length() > 0)
				{
					sb.append("/m").append(MarkupText.itemTextTag(0x18C20A, ownerNote));
				}
			}
			if (extraText != null && extraText.length() > 0)
			{
				sb.append("/m");
				sb.append(extraText);
			}
		}
		else
		{
			sb.append("/m").append("未鉴定");
		}
		// The stack line is added whether or not kind is 1.
		if (stackable)
		{
			sb.append("/m");
			sb.append("每组堆叠:");
			sb.append(stackCount);
		}
		return sb;
	}

	private void appendDurability(StringBuffer sb, String prefix, String value)
	{
		// Durability below a third of the maximum is drawn entirely in red; for example, with a
		// maximum of 90 it turns red at 29 or less.
		if (stats.durability < stats.maxDurability / 3)
		{
			StringBuffer text = new StringBuffer();
			text.append("耐久度:").append(stats.durability);
			text.append('/').append(stats.maxDurability);
			sb.append(MarkupText.itemTextTag(0xFF0000, text.toString()));
		}
		else
		{
			sb.append(MarkupText.itemTextTag(prefix, "耐久度:")).append(
				MarkupText.itemTextTag(value, new StringBuffer().append(stats.durability).append("/").append(stats.maxDurability).toString()));
		}
	}

	private void appendRequirements(StringBuffer sb, String prefix, String value)
	{
		Unit player;
		// Requirements are checked against the hero's data on the mercenary screen, and against
		// the player's profile otherwise.
		if (MercenaryScreen.active)
		{
			player = GameWorld.getInstance().getHero().getHeroData();
		}
		else
		{
			player = GameWorld.getInstance().getPlayer().getProfile();
		}
		if (stats != null && stats.requiredProfession > 0)
		{
			// A matching specialization draws the profession restriction in the label color; any
			// other draws it in red.
			if (player.specialization == stats.requiredProfession)
			{
				// "only profession"
				sb.append("/m").append(MarkupText.itemTextTag(prefix, new StringBuffer().append("(仅限").append(
					Unit.professionName(stats.requiredProfession)).append(")").toString()));
			}
			else
			{
				// "only profession"
				sb.append("/m").append(
					MarkupText.itemTextTag(0xFF0000, new StringBuffer().append("(仅限").append(Unit.professionName(stats.requiredProfession)).append(")").toString()));
			}
		}
		// "quality"
		if (requiredLevel > 0)
		{
			sb.append("/m").append(MarkupText.itemTextTag(prefix, "品　质:")).append(
				MarkupText.itemTextTag(value, requiredLevel));
		}
		if (requiredAttr > 0)
		{
			// When both values are positive, the level requirement continues the previous line
			// after a space instead of starting a new one.
			sb.append(requiredLevel > 0 ? " " : "/m");
			if (player.level >= requiredAttr)
			{
				// "level required"
				sb.append(MarkupText.itemTextTag(prefix, "需等级:")).append(MarkupText.itemTextTag(value, requiredAttr));
			}
			else
			{
				sb.append(MarkupText.itemTextTag(0xFF0000, new StringBuffer().append("需等级:").append(requiredAttr).toString()));
			}
		}
		// Strength and agility needs come from stats, so items without stats stop here.
		if (stats == null)
		{
			return;
		}
		if (stats.score > 0)
		{
			if (player.strength >= stats.score)
			{
				// "strength required"
				sb.append("/m").append(MarkupText.itemTextTag(prefix, "需力量:")).append(
					MarkupText.itemTextTag(value, stats.score));
			}
			else
			{
				// "strength required"
				sb.append("/m").append(MarkupText.itemTextTag(0xFF0000, new StringBuffer().append("需力量:").append(stats.score).toString()));
			}
		}
		if (stats.requiredAgility > 0)
		{
			// Agility joins the strength line when a strength need was printed.
			sb.append(stats.score > 0 ? " " : "/m");
			if (player.agility >= stats.requiredAgility)
			{
				// "agility required"
				sb.append(MarkupText.itemTextTag(prefix, "需敏捷:")).append(
					MarkupText.itemTextTag(value, stats.requiredAgility));
			}
			else
			{
				// "agility required"
				sb.append(MarkupText.itemTextTag(0xFF0000, new StringBuffer().append("需敏捷:").append(stats.requiredAgility).toString()));
			}
		}
	}

	public final void setIcon(TextLabel fake)
	{
		// Replaces the label that Item2.drawWithCount draws.
		icon = fake;
	}

}
