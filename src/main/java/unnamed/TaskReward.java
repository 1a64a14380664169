/*
 * Holds one task's reward block, parsed in wire order by parse, and renders it as markup text in
 * which "/m" starts a new line. appendReward writes a colored header plus one indented line per
 * positive value and lists each optional item. rewardSummary writes compact lines with "/m" only
 * between them and just a label for optional items. Both print only when hasReward is true, and
 * TaskList2 indexes typeNames by task kind.
 */
package unnamed;

/**
 * Task reward/info block.
 *
 * <p>Wire order (see {@link #parse}):
 * <ol>
 *   <li>{@code int} task id</li>
 *   <li>{@code lp-string} title</li>
 *   <li>{@code lp-string} description</li>
 *   <li>{@code int} exp</li>
 *   <li>{@code lp-string} item(s) summary</li>
 *   <li>{@code byte} optionalCount; if &gt; 0 read that many {@code Item2}</li>
 *   <li>{@code int} money, {@code int} coupons, {@code byte} attrPoints, {@code byte} skillPoints,</li>
 *   <li>{@code short} honor, guildPoints, guildHonor</li>
 *   <li>{@code lp-string} extra / quest text</li>
 * </ol>
 */
public final class TaskReward {
	public int id;
	public String name;
	public String desc;
	private int exp;
	private String itemName;
	/**
	 * optionalItems stays null unless this is above 0, and both renderers read it only in that
	 * case.
	 */
	public byte optionalCount;
	public Item2[] optionalItems;
	private int money;
	private int coupons;
	private byte attrPoints;
	private byte skillPoints;
	private short honor;
	private short guildPoints;
	private short guildHonor;
	public String extra;
	/** Task kind names. */
	public static final String[] typeNames = { "\u4e3b\u7ebf", "\u652f\u7ebf", "\u65e5\u5e38", "\u91cd\u590d", "\u516c\u4f1a", "\u6d3b\u52a8" };
	public static final String[] statusNames = { "\u672a\u5b8c\u6210", "\u5df2\u5b8c\u6210", "\u5df2\u63d0\u4ea4", "\u5931\u8d25", "\u672a\u63a5" };

	public static TaskReward parse(NetMessage message) {
		TaskReward tr = new TaskReward();
		tr.id = message.readInt();
		tr.name = message.readString();
		tr.desc = message.readString();
		tr.exp = message.readInt();
		tr.itemName = message.readString();
		tr.optionalCount = message.readByte();

		if (tr.optionalCount > 0) {
			tr.optionalItems = new Item2[tr.optionalCount];
			// A byte counter is enough because the count itself is a signed byte of at most 127.
			byte i = 0;

			while (i < tr.optionalCount) {
				tr.optionalItems[i] = Item2.read(message);
				++i;
			}
		}

		tr.money = message.readInt();
		tr.coupons = message.readInt();
		tr.attrPoints = message.readByte();
		tr.skillPoints = message.readByte();
		tr.honor = message.readShort();
		tr.guildPoints = message.readShort();
		tr.guildHonor = message.readShort();
		tr.extra = message.readString();
		return tr;
	}

	/**
	 * Checks whether any of the basic reward values is set; guild honor and
	 * optional items are not counted.
	 */
	public final boolean hasReward() {
		// Uses & so every operand is evaluated, and itemName must not be null. Example: only
		// guildHonor = 5 gives false, so appendReward adds nothing and rewardSummary returns an
		// empty string.
		if (this.exp == 0 & this.itemName.equals("") & this.money == 0 & this.coupons == 0
				& this.attrPoints == 0 & this.skillPoints == 0 & this.honor == 0 & this.guildPoints == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Appends all non-empty reward lines to a StringBuffer.
	 */
	public final void appendReward(StringBuffer sb) {
		boolean hasReward = this.hasReward();
		if (hasReward) {
			sb.append("/m");
			// The header is wrapped in color tag 196258, the same tag localize uses.
			sb.append(MarkupText.itemTextTag(196258, "\u3010\u5956\u52b1\u3011"));

			// Each line below is added only for a value above 0; a negative value is skipped like
			// zero.
			if (exp > 0) {
				sb.append("/m");
				StringBuffer line = new StringBuffer();
				line.append("\u3000\u3000").append("\u7ecf\u9a8c:");
				line.append(exp);
				sb.append(line.toString());
			}
			if (money > 0) {
				sb.append("/m");
				StringBuffer line = new StringBuffer();
				line.append("\u3000\u3000").append("\u91d1\u94b1:");
				line.append(MoneyRenderer.formatMoney(money));
				sb.append(line.toString());
			}
			if (!itemName.equals("")) {
				sb.append("/m");
				StringBuffer line = new StringBuffer();
				line.append("\u3000\u3000");
				line.append(new StringBuffer().append("\u7269\u54c1:").append(itemName).toString());
				sb.append(line.toString());
			}
			if (optionalCount > 0) {
				sb.append("/m");
				StringBuffer line = new StringBuffer();
				line.append("\u3000\u3000").append("\u53ef\u9009\u7269\u54c1:");
				// Items after the first are indented to line up under it; each item but the last
				// ends with a separator mark and a /m break, and the last ends with a closing
				// mark.
				for (byte i = 0; i < optionalCount; ++i) {
					if (i > 0) {
						line.append("\u3000\u3000\u3000\u3000\u3000\u3000 ");
						line.append(MarkupText.nameIdTag(optionalItems[i], i + 1));
					} else {
						line.append(MarkupText.nameIdTag(optionalItems[i], i + 2));
					}
					if (i == optionalCount - 1) {
						line.append("\u3002");
					} else {
						line.append("\u3001");
						line.append("/m");
					}
				}
				sb.append(line.toString());
			}
			if (coupons > 0) {
				sb.append("/m");
				StringBuffer line = new StringBuffer();
				line.append("\u3000\u3000").append("\u91d1\u5238:");
				line.append(coupons);
				sb.append(line.toString());
			}
			if (attrPoints > 0) {
				sb.append("/m");
				StringBuffer line = new StringBuffer();
				line.append("\u3000\u3000").append("\u5c5e\u6027\u70b9:");
				line.append(attrPoints);
				sb.append(line.toString());
			}
			if (skillPoints > 0) {
				sb.append("/m");
				StringBuffer line = new StringBuffer();
				line.append("\u3000\u3000").append("\u6280\u80fd\u70b9:");
				line.append(skillPoints);
				sb.append(line.toString());
			}
			if (honor > 0) {
				sb.append("/m");
				StringBuffer line = new StringBuffer();
				line.append("\u3000\u3000").append("\u8363\u8a89\u503c:");
				line.append(honor);
				sb.append(line.toString());
			}
			if (guildPoints > 0) {
				sb.append("/m");
				StringBuffer line = new StringBuffer();
				line.append("\u3000\u3000").append("\u516c\u4f1a\u79ef\u5206:");
				line.append(guildPoints);
				sb.append(line.toString());
			}
			if (guildHonor > 0) {
				sb.append("/m");
				StringBuffer line = new StringBuffer();
				line.append("\u3000\u3000").append("\u516c\u4f1a\u8363\u8a89:");
				line.append(guildHonor);
				sb.append(line.toString());
			}
		}
	}
	/**
	 * Returns a compact reward summary, one line per reward value.
	 */
	public final String rewardSummary() {
		StringBuffer sb = new StringBuffer();
		boolean rewardEmpty = !this.hasReward();
		if (!rewardEmpty) {
			// From here rewardEmpty means nothing has been written yet, so the first line gets no
			// separator. Example: exp 0, money 50 and coupons 3 give the money line with no prefix
			// and the coupons line prefixed by /m.
			rewardEmpty = true;
			if (this.exp > 0) {
				StringBuffer line = new StringBuffer();
				rewardEmpty = false;
				line.append("\u7ecf\u3000\u9a8c:");
				line.append(this.exp);
				sb.append(line.toString());
			}
			if (money > 0) {
				String sep = rewardEmpty ? "" : "/m";
				StringBuffer line = new StringBuffer();
				rewardEmpty = false;
				line.append(sep);
				line.append("\u91d1\u3000\u94b1:");
				// Money uses icon tags here, while appendReward uses formatMoney.
				line.append(MarkupText.numberIconTags(money));
				sb.append(line.toString());
			}
			if (!itemName.equals("")) {
				String sep = rewardEmpty ? "" : "/m";
				StringBuffer line = new StringBuffer();
				rewardEmpty = false;
				line.append(sep);
				line.append(new StringBuffer().append("\u7269\u3000\u54c1:").append(itemName).toString());
				sb.append(line.toString());
			}
			if (optionalCount > 0) {
				String sep = rewardEmpty ? "" : "/m";
				StringBuffer line = new StringBuffer();
				rewardEmpty = false;
				line.append(sep);
				// Only the label is written; the optional items themselves are not listed in the
				// summary.
				line.append("\u53ef\u9009\u5956\u52b1:");
				sb.append(line.toString());
			}
			if (coupons > 0) {
				String sep = rewardEmpty ? "" : "/m";
				StringBuffer line = new StringBuffer();
				rewardEmpty = false;
				line.append(sep);
				line.append("\u91d1\u3000\u5238:");
				line.append(coupons);
				// The coupon amount is followed by the tag from threeIconTag.
				line.append(MarkupText.threeIconTag());
				sb.append(line.toString());
			}
			if (attrPoints > 0) {
				String sep = rewardEmpty ? "" : "/m";
				StringBuffer line = new StringBuffer();
				rewardEmpty = false;
				line.append(sep);
				line.append("\u5c5e\u6027\u70b9:");
				line.append(attrPoints);
				sb.append(line.toString());
			}
			if (skillPoints > 0) {
				String sep = rewardEmpty ? "" : "/m";
				StringBuffer line = new StringBuffer();
				rewardEmpty = false;
				line.append(sep);
				line.append("\u6280\u80fd\u70b9:");
				line.append(skillPoints);
				sb.append(line.toString());
			}
			if (honor > 0) {
				String sep = rewardEmpty ? "" : "/m";
				StringBuffer line = new StringBuffer();
				rewardEmpty = false;
				line.append(sep);
				line.append("\u8363\u8a89\u503c:");
				line.append(honor);
				sb.append(line.toString());
			}
			if (guildPoints > 0) {
				String sep = rewardEmpty ? "" : "/m";
				StringBuffer line = new StringBuffer();
				rewardEmpty = false;
				line.append(sep);
				line.append("\u516c\u4f1a\u79ef\u5206:");
				line.append(guildPoints);
				sb.append(line.toString());
			}
			if (guildHonor > 0) {
				String sep = rewardEmpty ? "" : "/m";
				StringBuffer line = new StringBuffer();
				rewardEmpty = false;
				line.append(sep);
				line.append("\u516c\u4f1a\u8363\u8a89:");
				line.append(guildHonor);
				sb.append(line.toString());
			}
		}
		return sb.toString();
	}

	/**
	 * Wraps text in the color tag for color value 196258.
	 */
	public static String localize(String text) {
		// Same color as the appendReward header; TaskProgress2 uses it for its progress heading.
		return MarkupText.itemTextTag(196258, text);
	}

}
