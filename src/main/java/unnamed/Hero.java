package unnamed;

/**
 * The mercenary record: its profile plus looks, state, skills, bag and equipment.
 */
public final class Hero extends Unit {
	/** Equipment slot of each cell of the mercenary equipment grid (cell 4 takes slot 1 or 2). */
	private static final byte[] CELL_SLOTS = { 5, 11, 4, 6, 1, 8, 7, 12, 9, 10, 3 };

	public int heroId;
	public short imageId;
	public short animationId;
	/** 0 while the mercenary is alive and in service, 1 once it died or was sent away. */
	public byte cooldownRate;
	public byte state;
	public byte mode;
	public byte formation;
	public byte remainingPoints;
	public byte hitBonus;
	public int reviveCost;
	public int stateValue;
	public int lastValue;
	public short tagValue;
	public String nickname;
	private byte sex;
	private byte faction;
	private short[] accessoryIds;
	private ItemInfo[] skills;
	private byte[] extraData;
	/** The stat table of the mercenary, and the numbers the mercenary screen shows from it. */
	private FontTable table;
	/**
	 * The slots run 0 to 24, as listed on refreshStats. Slots 10, 18 and 20 are never written
	 * here, so they keep whatever they held.
	 */
	private final int[] stats = new int[25];
	private ItemBag bag = new ItemBag((short) 2);
	private Settings equipment = new Settings();

	/** Reads the full mercenary record: the profile, then the mercenary's own fields. */
	public static Hero readDetailed(NetMessage msg) {
		// The reads must follow the message order: the id, then the profile fields, then the
		// mercenary's own fields.
		Hero hero = new Hero();
		hero.heroId = msg.readInt();
		hero.readFields(msg);
		hero.imageId = msg.readShort();
		hero.animationId = msg.readShort();
		hero.formation = msg.readByte();
		hero.cooldownRate = msg.readByte();
		hero.sex = msg.readByte();
		hero.faction = msg.readByte();
		hero.mode = msg.readByte();
		hero.remainingPoints = msg.readByte();
		hero.hitBonus = msg.readByte();
		hero.reviveCost = msg.readInt();
		hero.stateValue = msg.readInt();
		hero.tagValue = msg.readShort();
		// The accessory list is preceded by its length in one byte. The extra data below is read
		// the same way.
		byte count = msg.readByte();
		hero.accessoryIds = msg.readShortArray(count);
		hero.extraData = msg.readBytes(msg.readByte());
		return hero;
	}

	/** Takes every value of another snapshot, keeping this object for those who hold it. */
	public final void copyFrom(Hero other) {
		this.name = other.name;
		this.camp = other.camp;
		this.profession = other.profession;
		this.specialization = other.specialization;
		this.gender = other.gender;
		this.appearance = other.appearance;
		this.tier = other.tier;
		this.kind = other.kind;
		this.job = other.job;
		this.rank = other.rank;
		this.level = other.level;
		this.hpValue = other.hpValue;
		this.hpLimit = other.hpLimit;
		this.baseHp = other.baseHp;
		this.hpPercent = other.hpPercent;
		this.bonusHp = other.bonusHp;
		this.baseMp = other.baseMp;
		this.mpPercent = other.mpPercent;
		this.bonusMp = other.bonusMp;
		this.strength = other.strength;
		this.agility = other.agility;
		this.intellect = other.intellect;
		this.vitality = other.vitality;
		this.luck = other.luck;
		this.bonus = other.bonus;
		this.critRate = other.critRate;
		this.dodgeRate = other.dodgeRate;
		this.blockRate = other.blockRate;
		this.heroId = other.heroId;
		this.imageId = other.imageId;
		this.animationId = other.animationId;
		this.formation = other.formation;
		this.cooldownRate = other.cooldownRate;
		this.sex = other.sex;
		this.faction = other.faction;
		this.mode = other.mode;
		this.remainingPoints = other.remainingPoints;
		this.hitBonus = other.hitBonus;
		this.reviveCost = other.reviveCost;
		this.stateValue = other.stateValue;
		this.tagValue = other.tagValue;
		this.accessoryIds = other.accessoryIds;
		this.extraData = other.extraData;
		// A snapshot without a stat table does not drop the table already held here.
		if (other.table != null) {
			this.table = other.table;
		}
	}

	/**
	 * Works out the numbers the mercenary screen shows: 0-1 exp percent and its tenth, 2-5
	 * strength, agility, vitality and intellect, 6/23 and 7/24 HP and MP (current, maximum), 8-9
	 * attack range, 10 its number style, 11-12 HP and MP bonus, 13 crit %, 14 dodge, 15 hit, 16
	 * attack speed, 17 block %, 19 and 21 the HP and MP maxima again, 22 level. The maxima are also
	 * written into the stat table.
	 */
	public final void refreshStats() {
		int[] v = this.stats;
		// Exp is taken in tenths of a percent. The product is done in long so that hpValue * 1000
		// cannot overflow. Example: 2345 of 10000 gives 234, so v[0] = 23 and v[1] = 4, shown as
		// 23.4%. A limit of 0 or below shows 0.
		int exp = this.hpLimit > 0 ? (int) ((long) this.hpValue * 1000 / this.hpLimit) : 0;
		v[0] = exp / 10;
		v[1] = exp % 10;
		v[2] = this.strength;
		v[3] = this.agility;
		v[4] = this.vitality;
		v[5] = this.intellect;
		v[11] = this.bonusHp;
		v[12] = this.bonusMp;
		v[22] = this.level;
		v[23] = calcMaxHp();
		v[24] = calcMaxMp();
		// the mercenary screen's HP and MP bars read the maxima at 19 and 21
		v[19] = v[23];
		v[21] = v[24];
		FontTable t = this.table;
		// With no table, the current HP and MP show as the maxima. Slots 8, 9 and 13 to 17 keep
		// their earlier values.
		if (t == null) {
			v[6] = v[23];
			v[7] = v[24];
			return;
		}
		// The new maxima go into the table before its current HP and MP are read back.
		t.setMaxHp(v[23]);
		t.setMaxMp(v[24]);
		v[6] = t.getHp();
		v[7] = t.getMp();
		v[8] = t.getSizeTotal();
		v[9] = t.getSizeAlt();
		v[13] = t.getIndexA();
		v[14] = CombatFormula.boostByPercent(t.getGroupHeight(), t.getHeaderValue());
		v[15] = CombatFormula.boostByPercent(t.getRowCount(), t.getFlagsA());
		v[16] = t.getLevelC();
		v[17] = t.getScaleOne();
	}

	/** Makes the given table the mercenary's stat table and works the numbers out again. */
	public final void refreshStats(FontTable table) {
		this.table = table;
		refreshStats();
	}

	/**
	 * This is the live array, so every refresh overwrites it in place.
	 */
	public final int[] getStats() {
		return this.stats;
	}

	/** 1 while the mercenary is summoned and shown, 0 while it is kept back. */
	public final byte getSex() {
		return this.sex;
	}

	public final void setSex(byte sex) {
		this.sex = sex;
	}

	/** The battle mode picked on the mercenary screen. */
	public final byte getFaction() {
		return this.faction;
	}

	public final void setFaction(byte faction) {
		this.faction = faction;
	}

	public final ItemInfo[] getSkills() {
		return this.skills;
	}

	public final void setSkills(ItemInfo[] skills) {
		this.skills = skills;
	}

	public final ItemInfo getSkill(int index) {
		// Gives null when there are no skills or the index is out of range, rather than throwing.
		if (this.skills == null || index < 0 || index >= this.skills.length) {
			return null;
		}
		return this.skills[index];
	}

	/** Slot of the skill with the id among the mercenary's skills, -1 if it has none. */
	public final int indexOfSkill(short id) {
		if (this.skills != null) {
			for (int i = 0; i < this.skills.length; i++) {
				if (this.skills[i] != null && this.skills[i].id == id) {
					return i;
				}
			}
		}
		return -1;
	}

	public final ItemInfo findSkill(short id) {
		int index = indexOfSkill(id);
		// The lookup gives -1 whenever skills is null, so the array is only indexed when a skill
		// was found.
		return index < 0 ? null : this.skills[index];
	}

	public final void setSkill(int index, ItemInfo skill) {
		// Six slots are made on first use. An index outside the array throws.
		if (this.skills == null) {
			this.skills = new ItemInfo[6];
		}
		this.skills[index] = skill;
	}

	public final byte[] getExtraData() {
		return this.extraData;
	}

	public final void setExtraData(byte[] extraData) {
		this.extraData = extraData;
	}

	public final ItemBag getBag() {
		return this.bag;
	}

	public final Settings getEquipment() {
		return this.equipment;
	}

	/** Puts every filled slot of the received block into the mercenary's equipment. */
	public final void mergeEquipment(Settings block) {
		Item2[] slots = block.getSlots();
		// Empty slots of the block leave the current equipment in those slots untouched.
		for (byte i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				this.equipment.setSlot(i, (byte) 1, slots[i]);
			}
		}
		// The suit is replaced only when the block carries one.
		if (block.getSuit() != null) {
			this.equipment.setSuit(block.getSuit());
		}
	}

	/** True when this mercenary may carry a shield. */
	public final boolean hasAccessoryIds() {
		// Both null and an empty list count as no accessories.
		return this.accessoryIds != null && this.accessoryIds.length > 0;
	}

	/** True when the item belongs in the equipment cell and its class limit, if any, fits. */
	public final boolean matchesRequirement(int cell, Item2 item) {
		// Cells outside the grid never match.
		if (cell < 0 || cell >= CELL_SLOTS.length) {
			return false;
		}
		byte slot = item.getSlot();
		// Cell 4 is the only cell that takes two slot values.
		if (cell == 4) {
			if (slot != 1 && slot != 2) {
				return false;
			}
		} else if (slot != CELL_SLOTS[cell]) {
			return false;
		}
		// With an accessory list, cell 10 also needs the item's type id to be in that list, so an
		// empty list rejects everything. Without a list, the slot check alone decides.
		if (cell == 10 && this.accessoryIds != null) {
			for (int i = 0; i < this.accessoryIds.length; i++) {
				if (this.accessoryIds[i] == item.getTypeId()) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
}
