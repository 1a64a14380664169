package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A role profile: name, camp, class, level and experience, base HP/MP and attributes. The player's
 * own profile hangs on Hero2; the mercenary record (Hero) extends it.
 */
public class Unit {
	/**
	 * Index 0 is empty, so codes start at 1 and professionName gives "?" for 0.
	 */
	private static final String[] PROFESSIONS = { "", "圣骑士", "法师", "狂战士", "巫师", "猎人" };
	private static final String[] CAMPS = { "", "联盟", "部落" };
	private static final String[] GENDERS = { "男", "女" };
	/** Size of one head cell in UiAssets.headPortrait. */
	private static final int ICON_W = 27;
	private static final int ICON_H = 26;

	public String name;
	public byte camp;
	public byte profession;
	public byte specialization;
	public byte appearance;
	public byte gender;
	public byte tier;
	public byte kind;
	public byte job;
	public byte rank;
	public byte copyMode;
	public int level;
	/** Experience and the experience needed for the next level. */
	public int hpValue;
	public int hpLimit;
	public int baseHp;
	public int hpPercent;
	public int bonusHp;
	public int baseMp;
	public int mpPercent;
	public int bonusMp;
	public int strength;
	public int agility;
	public int intellect;
	public int vitality;
	public int luck;
	public int bonus;
	public int critRate;
	public int dodgeRate;
	public int blockRate;
	/** Learned abilities and the shortcut slot of each (set by the skill list message). */
	public byte[] flags;
	public ActorInfo[] abilities;
	public short[] skillSlots = new short[5];
	public short[] equipSlots = new short[16];

	/** Reads a profile record from a message body. */
	public static Unit read(NetMessage msg) {
		Unit unit = new Unit();
		unit.readFields(msg);
		return unit;
	}

	/**
	 * The reads must follow the message layout exactly, including gender before appearance and the
	 * mix of int and short fields.
	 */
	protected final void readFields(NetMessage msg) {
		this.name = msg.readString();
		this.camp = msg.readByte();
		this.profession = msg.readByte();
		this.specialization = msg.readByte();
		this.gender = msg.readByte();
		this.appearance = msg.readByte();
		this.tier = msg.readByte();
		this.kind = msg.readByte();
		this.job = msg.readByte();
		this.rank = msg.readByte();
		this.level = msg.readInt();
		this.hpValue = msg.readInt();
		this.hpLimit = msg.readInt();
		this.baseHp = msg.readInt();
		this.hpPercent = msg.readShort();
		this.bonusHp = msg.readInt();
		this.baseMp = msg.readInt();
		this.mpPercent = msg.readShort();
		this.bonusMp = msg.readInt();
		this.strength = msg.readShort();
		this.agility = msg.readShort();
		this.intellect = msg.readShort();
		this.vitality = msg.readShort();
		this.luck = msg.readShort();
		this.bonus = msg.readShort();
		this.critRate = msg.readShort();
		this.dodgeRate = msg.readShort();
		this.blockRate = msg.readShort();
	}

	public final int calcMaxHp() {
		return CombatFormula.boostWithBase(this.baseHp, this.hpPercent, this.bonusHp);
	}

	public final int calcMaxMp() {
		return CombatFormula.boostWithBase(this.baseMp, this.mpPercent, this.bonusMp);
	}

	public final boolean hasRank() {
		return this.rank > 0;
	}

	public final void clearEquipSlots() {
		for (int i = 0; i < this.equipSlots.length; i++) {
			this.equipSlots[i] = 0;
		}
	}

	public final void setEquipSlot(int slot, int id) {
		// Ids are cut to short.
		this.equipSlots[slot] = (short) id;
	}

	public final void setSkillSlot(int slot, int id) {
		this.skillSlots[slot] = (short) id;
	}

	/** Name colour by tier: 0 normal, otherwise hero. */
	public static int tierColor(byte tier) {
		// Only tier 0 takes the first colour; every other tier takes the second.
		return tier == 0 ? 65535 : 14024851;
	}

	public static String professionName(byte profession) {
		return profession > 0 && profession < PROFESSIONS.length ? PROFESSIONS[profession] : "?";
	}

	/** Specialisations are numbered like the classes they grow from. */
	public static String specializationName(byte specialization) {
		return professionName(specialization);
	}

	public static String campName(byte camp) {
		return camp > 0 && camp < CAMPS.length ? CAMPS[camp] : "?";
	}

	public static String genderName(byte gender) {
		// Gender 0 is valid here, unlike camp and profession, where 0 gives "?".
		return gender >= 0 && gender < GENDERS.length ? GENDERS[gender] : "?";
	}

	public static void drawIcon(Graphics g, int camp, int gender, int appearance, int x, int y) {
		drawIcon(g, camp, gender, appearance, x, y, false);
	}

	/**
	 * Draws the head of a role: the row of UiAssets.headPortrait is picked by camp and gender, the
	 * column by appearance. A leader gets a small gold corner mark.
	 */
	public static void drawIcon(Graphics g, int camp, int gender, int appearance, int x, int y, boolean leader) {
		if (UiAssets.headPortrait == null) {
			// The sheet loads on first use. If it stays null, only the leader mark is drawn.
			UiAssets.loadHeadPortrait();
		}
		Image sheet = UiAssets.headPortrait;
		if (sheet != null) {
			// Two rows per camp, one per gender; camp 0 shares camp 1's rows. Camp 2, gender 1 and
			// appearance 2 give row 3, at source (54, 78).
			int row = (camp > 0 ? camp - 1 : 0) * 2 + gender;
			int srcX = appearance * ICON_W;
			int srcY = row * ICON_H;
			// A cell outside the sheet is skipped, and the leader mark is still drawn.
			if (srcX + ICON_W <= sheet.getWidth() && srcY + ICON_H <= sheet.getHeight()) {
				g.drawRegion(sheet, srcX, srcY, ICON_W, ICON_H, 0, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (leader) {
			g.setColor(0xFFD700);
			g.fillRect(x, y, 5, 5);
		}
	}
}
