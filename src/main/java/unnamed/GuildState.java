/*
 * Holds the client's guild state for opcode 19. read() takes each incoming message, picks a
 * handler from the low byte of its id and from the message kind, fills the matching fields and,
 * for most sub-commands, raises a has-flag or loaded so screens can tell new data arrived. A few
 * sub-commands keep no state and instead post chat lines or open an invite prompt. The send
 * methods build requests whose ids already hold 19 in the high byte, and writeTo sets that byte
 * again before routing. removeEntry, removeSkill and removeTerritory edit the quest, skill and
 * territory lists in place after read() has filled them.
 */
package unnamed;

public final class GuildState extends BasePacket {
	public GuildState(int i) {
		// The argument is ignored; every instance uses opcode 19, so writeTo puts 19 in the high
		// byte of each outgoing id.
		super(19);
	}

	public boolean hasName;
	public String name;

	public String title;
	/** -1 without a guild, 0 for the guild leader. */
	public byte rank = -1;
	/** Raised when the guild is lost (rank back to -1); PetCopyScreen then leaves its guild menu. */
	public boolean pendingReset;
	public String description;
	/**
	 * Filled by readBytes from sub-command 3 (kind 0) and also from sub-command 51, so whichever
	 * of the two arrived last wins.
	 */
	public byte[] extraData;

	public boolean loaded;

	/**
	 * Set together by sub-command 5; memberIds[i] and memberEntries[i] describe the same member.
	 */
	private byte memberCount;
	private short[] memberIds;
	private QuestTemplate[] memberEntries;
	public boolean hasStatus;
	public byte statusType;
	public int statusIndex;
	public String statusLabel;
	public boolean hasPosition;
	public byte positionType;
	public String positionText;

	public boolean hasRights;
	public byte rightsType;
	public String rightsText;

	public boolean hasSkills;
	public short skillCount;
	public short skillLimit;
	public byte skillEntryCount;
	/**
	 * Sized by skillCount, but only the first skillEntryCount slots are filled; removeSkill lowers
	 * skillCount while the array keeps its length.
	 */
	public SkillInfo[] skillEntries;

	public boolean hasLeader;
	public MailInfo leaderInfo;

	public boolean hasTitle;
	public byte titleType;
	public String titleText;

	public boolean hasRoster;
	public byte rosterCount;
	public byte[] rosterTypes;
	public String[] rosterNames;
	public short[] rosterLevels;

	public boolean hasNotice;
	public byte noticeType;
	public String noticeText;

	public Option[] applicants;
	public boolean hasApplicants;
	public boolean hasInvites;
	public byte inviteType;
	public String inviteText;

	public boolean hasEvents;
	public byte eventType;
	public String eventText;

	public boolean hasDonation;
	public String donationText;
	public boolean hasBuildings;
	public String buildingText;
	public boolean hasShop;
	public String shopText;
	public byte shopType;
	public String[] shopItems;
	public boolean hasShopItems;
	public String[][] shopPrices;
	public boolean hasMail;
	public byte mailCount;
	/**
	 * Five columns per row: a Byte shown after the level label, two strings, another Byte, and the
	 * ellipsized display label built in sub-command 101.
	 */
	public Object[][] mailRows;

	public boolean hasRanks;
	private byte rankFlag;
	public String rankName;
	public byte rankType;
	public String rankText;
	public short rankValue;
	public byte rankLevel;
	public boolean hasRankInfo;
	public boolean hasFriends;
	public String friendText;
	public boolean hasQuests;
	public String questText;
	public byte questCount;
	/**
	 * Number of live rows in the quest arrays; removeEntry lowers it while the arrays keep their
	 * length.
	 */
	public short questEntryCount;
	public int[] questIds;
	public String[] questNames;
	public String[] questDescs;
	public short[] questLevels;
	public byte[] questTypes;
	public byte[] questStates;
	public byte[] questFlags;
	public boolean hasQuestList;
	public boolean hasAnnouncement;
	public String announcementText;
	public boolean hasBattleList;
	public short battleCount;
	public int[] battleIds;
	public String[] battleNames;
	public byte[] battleTypes;
	public short[] battleLevels;
	public String[] battleLeaders;
	public String[] battleTargets;
	public String[] battleRewards;
	public byte[] battleStates;
	/**
	 * Holds each battle row's index as read, so row i stores i.
	 */
	public short[] battleSlots;
	public boolean hasTerritory;
	public short territoryId;
	public int territoryValue;
	public short territoryCount;
	public byte territoryEntryCount;
	public SkillInfo[] territoryEntries;
	public byte tagCount;
	private byte[] tagTypes;
	public String[] tagNames;
	public boolean hasTags;
	public String motto;
	public String website;
	public boolean hasLinks;
	public byte contactType;
	public String contactText;
	public boolean hasContact;

	/**
	 * Turns a count read from the wire into a usable array length: a byte count above 127 arrives
	 * negative, e.g. -3, which gives an empty array, and the read loops bounded by i < count then
	 * run zero times as well.
	 */
	private static int size(int n) {
		return n < 0 ? 0 : n;
	}

	/**
	 * Reads a count byte, then for each entry skips one byte and keeps only the low 8 bits of an
	 * int, so an int of 300 is stored as 44.
	 */
	private void readBytes(NetMessage r) {
		byte c = r.readByte();
		extraData = new byte[size(c)];
		for (int i = 0; i < c; i++) {
			r.readByte();
			extraData[i] = (byte) r.readInt();
		}
	}

	/**
	 * Dispatches on the sub-command in the id's low byte, while the kind byte a picks a variant
	 * within it; a sub-command with no case leaves all state as it was.
	 */
	public final void read(NetMessage r) {
		byte a = r.getKind();
		switch (r.getId() & 255) {
			case 1:
				name = r.readString();
				hasName = true;
				break;
			case 3:
				// Kind 0 carries the full guild header; kind 1 carries no payload and only marks
				// the guild as lost.
				if (a == 0) {
					title = r.readString();
					rank = r.readByte();
					description = r.readString();
					readBytes(r);
				}
				if (a == 1) {
					rank = (byte) -1;
					pendingReset = true;
				}
				break;
			case 5: {
				// The leading short is read only to advance past it.
				r.readShort();
				memberCount = r.readByte();
				memberIds = new short[size(memberCount)];
				memberEntries = new QuestTemplate[size(memberCount)];
				for (int i = 0; i < memberCount; i++) {
					memberIds[i] = r.readShort();
					// QuestTemplate reads its own fields from r, so it has to be built right after
					// the member id, in this order.
					memberEntries[i] = new QuestTemplate(r);
				}
				break;
			}
			case 7:
				statusType = a;
				// Only kind 0 carries the index and label; other kinds record statusType alone.
				if (a == 0) {
					statusIndex = r.readInt();
					statusLabel = r.readString();
				}
				hasStatus = true;
				break;
			case 17: {
				String h = r.readString();
				ChatManager.getInstance().addMessage(h);
				break;
			}
			case 19: {
				BufferReader r1 = r;
				int l = r.readInt();
				String g = r1.readString();
				byte c = r1.readByte();
				byte second = r1.readByte();
				byte d = r1.readByte();
				// Java evaluates arguments left to right, so the fourth byte is read after d, as
				// on the wire, yet is passed before d; the trailing int and string are read last.
				PromptScreen p = PromptScreen.createPartyInvite((byte) 6, l, g, c, second, r1.readByte(), d, r1.readInt(), r1.readString());
				EffectManager.getInstance().addEffect(p);
				break;
			}
			case 21: {
				String k = r.readString();
				ChatManager.getInstance().addMessage(k);
				break;
			}
			case 23: {
				StringBuffer k = new StringBuffer();
				String m = r.readString();
				// The kind picks acceptance or refusal text around the name; the refusal branch
				// posts its line to chat.
				if (a == 0) {
					k.append(m).append("接受了你的公会邀请。");
					break;
				}
				if (a == 1) {
					k.append(m).append("拒绝了你的公会邀请。");
					ChatManager.getInstance().addMessage(k.toString());
					break;
				}
				break;
			}
			case 25:
				positionType = a;
				positionText = r.readString();
				hasPosition = true;
				break;
			case 33:
				rightsType = a;
				if (a == 1) {
					rightsText = r.readString();
				}
				hasRights = true;
				break;
			case 35:
				skillCount = r.readShort();
				skillLimit = r.readShort();
				skillEntryCount = r.readByte();
				skillEntries = new SkillInfo[size(skillCount)];
				// Bounded by both counts so the array cannot overrun: with skillCount 10 and 3
				// entries, slots 0 to 2 are filled and 3 to 9 stay null.
				for (int i = 0; i < skillEntryCount && i < skillEntries.length; i++) {
					skillEntries[i] = new SkillInfo(r);
				}
				hasSkills = true;
				break;
			case 37:
				if (a == 0) {
					leaderInfo = new MailInfo(r);
				}
				hasLeader = true;
				break;
			case 39:
				titleType = a;
				titleText = r.readString();
				hasTitle = true;
				break;
			case 41:
				if (a == 0) {
					rosterCount = r.readByte();
					rosterTypes = new byte[size(rosterCount)];
					rosterNames = new String[size(rosterCount)];
					rosterLevels = new short[size(rosterCount)];
					for (int i = 0; i < rosterCount; i++) {
						rosterTypes[i] = r.readByte();
						rosterNames[i] = r.readString();
						rosterLevels[i] = r.readShort();
					}
				}
				hasRoster = true;
				break;
			case 49:
				noticeType = a;
				noticeText = r.readString();
				hasNotice = true;
				break;
			case 51:
				if (a == 0) {
					// Kind 0 skips one byte, then reuses readBytes, replacing any extraData from
					// sub-command 3.
					r.readByte();
					readBytes(r);
				}
				hasApplicants = true;
				break;
			case 53:
				inviteType = a;
				inviteText = r.readString();
				hasInvites = true;
				break;
			case 55:
				eventType = a;
				if (a == 1) {
					eventText = r.readString();
				}
				hasEvents = true;
				break;
			case 57:
				donationText = r.readString();
				hasDonation = true;
				break;
			case 65:
				if (a == 0) {
					// applicants is what sendSelection reads from; loaded is set for any kind,
					// which stops requestData from asking again.
					applicants = Option.readList(r);
				}
				loaded = true;
				break;
			case 81:
				buildingText = r.readString();
				hasBuildings = true;
				break;
			case 83:
				// Positive kinds carry one string that is read and discarded, kind 0 carries the
				// tag list, and negative kinds carry nothing.
				if (a > 0) {
					r.readString();
				} else if (a == 0) {
					tagCount = r.readByte();
					tagTypes = new byte[size(tagCount)];
					tagNames = new String[size(tagCount)];
					for (int i = 0; i < tagCount; i++) {
						tagTypes[i] = r.readByte();
						tagNames[i] = r.readString();
					}
				}
				hasTags = true;
				break;
			case 85:
				motto = r.readString();
				website = r.readString();
				hasLinks = true;
				break;
			case 87:
				contactType = a;
				contactText = r.readString();
				hasContact = true;
				break;
			case 89:
				territoryId = r.readShort();
				territoryValue = r.readInt();
				territoryCount = r.readShort();
				territoryEntryCount = r.readByte();
				territoryEntries = new SkillInfo[size(territoryCount)];
				// Same scheme as the skill list: the array is sized by territoryCount and filled
				// up to territoryEntryCount, within the array length.
				for (int i = 0; i < territoryEntryCount && i < territoryEntries.length; i++) {
					territoryEntries[i] = new SkillInfo(r);
				}
				hasTerritory = true;
				break;
			case 97:
				shopType = a;
				if (a == 1) {
					shopText = r.readString();
				}
				hasShop = true;
				break;
			case 99:
				if (a == 0) {
					// A count of zero or below skips the loop and leaves shopItems as a
					// zero-length array.
					int c = r.readInt();
					java.util.Vector items = new java.util.Vector();
					for (int i = 0; i < c; i++) {
						items.addElement(r.readString());
					}
					shopItems = new String[items.size()];
					items.copyInto(shopItems);
				}
				hasShopItems = true;
				break;
			case 101:
				if (a == 0) {
					// mailCount is stored apart from the row count b, which alone sizes mailRows.
					mailCount = r.readByte();
					byte b = r.readByte();
					mailRows = new Object[size(b)][5];
					for (int i = 0; i < b; i++) {
						mailRows[i][0] = Byte.valueOf(r.readByte());
						mailRows[i][1] = r.readString();
						mailRows[i][2] = r.readString();
						mailRows[i][3] = Byte.valueOf(r.readByte());
						Object[] objArray = mailRows[i];
						StringBuffer stringBuffer = new StringBuffer();
						String k = stringBuffer.append("等级")
								.append(mailRows[i][0]).append(":")
								.append(mailRows[i][1]).toString();
						// Both branches give the screen width minus 42, e.g. 198 on a
						// 240-pixel-wide screen, as the width for ellipsizing.
						int t = (k.indexOf("/m") == -1) ? GameConfig.screenWidth - 18 - 20 - 4 : (GameConfig.screenWidth - 18 - 20 - 4);
						// The label is the level prefix, column 0, a colon and column 1, cut
						// before the first /m if there is one, then ellipsized to width t.
						objArray[4] = (k.indexOf("/m") == -1) ? MarkupText.ellipsize(k, t) : MarkupText.ellipsize(k.substring(0, k.indexOf("/m")), t);
					}
				}
				hasMail = true;
				break;
			case 103: {
				byte b = r.readByte();
				// Each row holds three strings; this sub-command raises no has-flag.
				shopPrices = new String[size(b)][3];
				for (int i = 0; i < b; i++) {
					shopPrices[i][0] = r.readString();
					shopPrices[i][1] = r.readString();
					shopPrices[i][2] = r.readString();
				}
				break;
			}
			case 105:
				battleCount = r.readShort();
				// With a zero or negative count the arrays are not reallocated, so earlier battle
				// rows stay in place while battleCount holds the new value.
				if (battleCount > 0) {
					battleSlots = new short[battleCount];
					battleIds = new int[battleCount];
					battleNames = new String[battleCount];
					battleTypes = new byte[battleCount];
					battleLevels = new short[battleCount];
					battleLeaders = new String[battleCount];
					battleTargets = new String[battleCount];
					battleRewards = new String[battleCount];
					battleStates = new byte[battleCount];
					for (short i = 0; i < battleCount; i++) {
						battleSlots[i] = i;
						battleIds[i] = r.readInt();
						battleNames[i] = r.readString();
						battleTypes[i] = r.readByte();
						battleLevels[i] = r.readShort();
						battleLeaders[i] = r.readString();
						battleTargets[i] = r.readString();
						// On the wire the state byte comes before the reward string, though the
						// fields are declared the other way round.
						battleStates[i] = r.readByte();
						battleRewards[i] = r.readString();
					}
				}
				hasBattleList = true;
				break;
			case 113:
				announcementText = r.readString();
				hasAnnouncement = true;
				break;
			case 115:
				// questCount is stored apart from questEntryCount, which alone sizes the quest
				// arrays.
				questCount = r.readByte();
				questEntryCount = r.readShort();
				// As with battles, a count of zero or below keeps the previous quest arrays.
				if (questEntryCount > 0) {
					questIds = new int[questEntryCount];
					questNames = new String[questEntryCount];
					questDescs = new String[questEntryCount];
					questLevels = new short[questEntryCount];
					questTypes = new byte[questEntryCount];
					questStates = new byte[questEntryCount];
					questFlags = new byte[questEntryCount];
					for (short i = 0; i < questEntryCount; i++) {
						questIds[i] = r.readInt();
						questNames[i] = r.readString();
						questDescs[i] = r.readString();
						questLevels[i] = r.readShort();
						questTypes[i] = r.readByte();
						questStates[i] = r.readByte();
						questFlags[i] = r.readByte();
					}
				}
				hasQuestList = true;
				break;
			case 117:
				friendText = r.readString();
				hasFriends = true;
				break;
			case 119:
				questText = r.readString();
				hasQuests = true;
				break;
			case 121:
				rankType = a;
				// Kind 0 brings a value and a level, kind 1 a text; rankValue is also written by
				// sub-command 129.
				if (a == 0) {
					rankValue = r.readShort();
					rankLevel = r.readByte();
				} else if (a == 1) {
					rankText = r.readString();
				}
				hasRankInfo = true;
				break;
			case 129:
				rankFlag = a;
				// Kinds 0 and 1 both carry rankName; only kind 0 adds rankValue, replacing any
				// value from sub-command 121.
				if (rankFlag == 0) {
					rankName = r.readString();
					rankValue = r.readShort();
				} else if (rankFlag == 1) {
					rankName = r.readString();
				}
				hasRanks = true;
				break;
		}
	}

	/**
	 * Sends sub-command 64 (4928 & 255); once sub-command 65 has set loaded, the call sends
	 * nothing.
	 */
	public final void requestData() {
		if (!loaded) {
			NetMessage w = new NetMessage();
			w.setId(4928);
			writeTo(w);
		}
	}

	/**
	 * For each position i sends applicants[i].kind and the Integer in column 1 of that applicant's
	 * entry row r[i]; e.g. r = {2, 0} sends entries[2][1] of the first applicant and entries[0][1]
	 * of the second. applicants must already be read by sub-command 65 and hold at least r.length
	 * items.
	 */
	public final void sendSelection(byte b, byte[] r) {
		NetMessage w = new NetMessage();
		w.setId(4916);
		w.writeByte(b);
		w.writeByte((byte) r.length);
		for (int i = 0; i < r.length; i++) {
			w.writeByte(applicants[i].kind);
			w.writeInt(((Integer) applicants[i].entries[r[i]][1]).intValue());
		}
		writeTo(w);
	}

	public final void sendMode(byte b) {
		NetMessage w = new NetMessage();
		// Low byte 50 once writeTo masks the id.
		w.setId(4914);
		w.writeByte(b);
		writeTo(w);
	}

	public final void sendRefresh() {
		NetMessage w = new NetMessage();
		// Low byte 40, no payload.
		w.setId(4904);
		writeTo(w);
	}

	public final void sendCancel() {
		NetMessage w = new NetMessage();
		// Low byte 36, no payload.
		w.setId(4900);
		writeTo(w);
	}

	public final void sendAction(short s, byte b) {
		NetMessage w = new NetMessage();
		// Low byte 34, followed by a short and a byte.
		w.setId(4898);
		w.writeShort(s);
		w.writeByte(b);
		writeTo(w);
	}

	public final void sendToggle(byte b) {
		NetMessage w = new NetMessage();
		// Low byte 98, followed by one byte.
		w.setId(4962);
		w.writeByte(b);
		writeTo(w);
	}

	/**
	 * Drops quest row l by moving each later row down one and zeroing the slot it left; with 4
	 * rows and l = 1, rows 2 and 3 move to 1 and 2, slot 3 is cleared and questEntryCount becomes
	 * 3.
	 */
	public final void removeEntry(int l) {
		questEntryCount--;
		for (int i = l; i < questEntryCount; i++) {
			questIds[i] = questIds[i + 1];
			questNames[i] = questNames[i + 1];
			questDescs[i] = questDescs[i + 1];
			questLevels[i] = questLevels[i + 1];
			questTypes[i] = questTypes[i + 1];
			questStates[i] = questStates[i + 1];
			questFlags[i] = questFlags[i + 1];
			questIds[i + 1] = 0;
			questNames[i + 1] = null;
			questDescs[i + 1] = null;
			questLevels[i + 1] = 0;
			questTypes[i + 1] = 0;
			questStates[i + 1] = 0;
			questFlags[i + 1] = 0;
		}
	}

	/**
	 * Drops skill i the same way, shifting later entries down and nulling each vacated slot while
	 * skillCount drops by one.
	 */
	public final void removeSkill(int i) {
		skillCount--;
		for (int t = i; t < skillCount; t++) {
			skillEntries[t] = skillEntries[t + 1];
			skillEntries[t + 1] = null;
		}
	}

	/**
	 * Drops territory entry t by the same shift, lowering territoryCount.
	 */
	public final void removeTerritory(int t) {
		territoryCount--;
		for (int o = t; o < territoryCount; o++) {
			territoryEntries[o] = territoryEntries[o + 1];
			territoryEntries[o + 1] = null;
		}
	}
}
