/*
 * Applies the incoming messages of one server module to client state and builds the matching
 * outgoing requests. applyUpdate dispatches on the low byte of the message id. Each case reads its
 * body in wire order, stores the values in the public fields and then raises the flag tied to that
 * group. Several cases also act directly on game singletons such as the state manager, world,
 * registry and chat queue. Each send method fills a fresh NetMessage with an id, a kind and a body
 * and passes it to the inherited writeTo.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class CopyUpdate extends BasePacket {
	/**
	 * Set to true once message 1 has been applied, and cleared again by message 168.
	 */
	public boolean ready = false;
	public byte mode = -1;
	public String copyName;
	public short copyId = -1;
	public PointPair copyInfo = null;
	public byte copyKind;
	public String ownerName;
	public String motto;
	public byte rank;
	public byte tier;
	public byte grade;
	private String sessionName;
	public Image portrait;
	public boolean hasPortrait = false;
	public byte stage;
	public ItemReward mapInfo;
	public boolean hasMap = false;
	private byte subStage;
	public byte regionCount;
	public Item2[] regions;
	public boolean hasRegions = false;
	public byte kindCode;
	public int seed;
	public byte unitCount;
	public byte[] unitFlags;
	public byte[] unitData;
	public Item2[] unitRegions;
	public String titleText;
	public boolean hasTitle = false;
	public byte titleKind;
	public short entryCount;
	public StatRecord[] entries;
	public String[] entryNames;
	public boolean resetDone = false;
	public boolean hasInfo = false;
	public byte infoKind;
	public String infoText;
	public MessageBuilder infoBlock;
	public byte infoLevel;
	public boolean hasLabel;
	public String labelText;
	public byte labelKind;
	public short[] labelIds;
	public byte[] labelFlags;
	public MarkupText[] labelBlocks;
	public boolean hasIcons;
	public short iconCount;
	public String[] iconNames;
	public int[] iconCodes;
	public int[] iconValues;
	public byte[] iconFlags;
	public boolean hasBounds;
	public short boundX;
	public short boundY;
	public short boundW;
	public short boundH;
	/**
	 * Holds message 41 itself, with its body unread, rather than fields parsed from it.
	 */
	public NetMessage reader;
	public boolean hasReader;
	public byte readerKind;
	public String versionText;
	public byte versionKind;
	public boolean hasVersion;
	public byte versionCode = -1;
	public boolean hasDone;

	public CopyUpdate(int code) {
		super(88);
	}

	/**
	 * Every read advances the message, so each case must consume its fields in exact wire order;
	 * one skipped or extra read shifts every later field. Ids not listed here are ignored and
	 * leave all fields unchanged.
	 */
	public final void applyUpdate(NetMessage pkt) {
		byte kind = pkt.getKind();
		// Masking keeps only the low eight bits, so an id such as 168 matches whether getId
		// returns it as a signed byte or as a wider value.
		switch (pkt.getId() & 255) {
			case 1:
				this.mode = kind;
				// Kind 0 carries the full copy entry; any other kind carries only a name, which
				// goes into copyName.
				if (kind == 0) {
					// The world returns to state 0 with sub-state 1 in two cases: when it is in a
					// state other than 0 or 3 and is ready, or when it is already in state 0 with
					// sub-state 1.
					if (GameStateManager.getInstance().getState() != 0
							&& GameStateManager.getInstance().getState() != 3
							&& GameStateManager.getInstance().isReady()) {
						GameStateManager.getInstance().transitionTo((byte) 0);
						GameStateManager.getInstance().setSubState((byte) 1);
					} else if (
							GameStateManager.getInstance().getState() == 0
									&& GameStateManager.getInstance().getSubState() == 1
					) {
						GameStateManager.getInstance().transitionTo((byte) 0);
						GameStateManager.getInstance().setSubState((byte) 1);
					}

					EffectManager.getInstance().removeFinished();
					AlertSettings.getInstance().setMode((byte) 3);
					ChatPanel.setActive(true);
					this.copyInfo = new PointPair();
					this.copyInfo.x = pkt.readShort();
					this.copyInfo.y = pkt.readShort();
					this.copyKind = pkt.readByte();
					this.copyId = pkt.readShort();
					this.sessionName = pkt.readString();
					// The session name is handed to DataContext as well as kept here.
					DataContext.getInstance().setSessionName(this.sessionName);
					this.ownerName = pkt.readString();
					this.motto = pkt.readString();
					// This byte, and the int read further down, are read only to move past them;
					// dropping either read would misalign rank, tier, grade and the portrait.
					pkt.readByte();
					this.rank = pkt.readByte();
					this.tier = pkt.readByte();
					this.grade = pkt.readByte();
					pkt.readInt();
					// The portrait is length-prefixed. A length of 0 or below leaves portrait
					// null. Bytes that Image.createImage cannot decode make it throw, and then the
					// registry data that follows is never read.
					short len = pkt.readShort();
					if (len > 0) {
						byte[] data = pkt.readBytes(len);
						this.portrait = Image.createImage(data, 0, len);
					} else {
						this.portrait = null;
					}

					// The rest of the body belongs to the registry, so this read must stay last in
					// the case.
					DataContext.getInstance().getRegistry().read(pkt);
					// If the NPC handler is still enabled, it is switched off, the player's bars
					// are resynced and the player is unpaused.
					if (MessageRouter.getNpcHandler().enabled) {
						MessageRouter.getNpcHandler().enabled = false;
						GameWorld.getInstance().getPlayer().syncBars();
						GameWorld.getInstance().getPlayer().setPaused(false);
					}
				} else {
					this.copyName = pkt.readString();
				}

				// Set for every kind, including the reply that carries only a name.
				this.ready = true;
				break;
			case 5:
				this.stage = kind;
				if (kind == 0) {
					// A reward of type 1 carries an item, and that item is added to the item
					// manager.
					this.mapInfo = ItemReward.read(pkt);
					if (this.mapInfo.getType() == 1) {
						ItemManager.getInstance().add(this.mapInfo.getItem());
					}
				}

				// Raised after every message 5, whatever its kind.
				this.hasPortrait = true;
				break;
			case 7:
				// The grid coordinates come first for every kind, so a kind other than 0, 1 or 2
				// consumes only these two shorts.
				short gridX = pkt.readShort();
				short gridY = pkt.readShort();
				if (kind == 0) {
					int spriteId = pkt.readInt();
					short level = pkt.readShort();
					Teammate sprite;
					// If the sprite at the cell already has the sent id, only its level changes. A
					// different id queues an ItemLoadTask built from the new id, the sprite and
					// the level. If no sprite is at the cell, the values read are dropped.
					if ((sprite = GameWorld.getInstance().findSpriteAtGrid(gridX, gridY)) != null) {
						if (sprite.getId() == spriteId) {
							sprite.setLevel(level);
						} else {
							ItemLoadTask task = new ItemLoadTask(spriteId, sprite, level);
							ChatQueue.getInstance().enqueue(task);
						}
					}
				} else if (kind == 1) {
					byte state = pkt.readByte();
					MapItem item;
					if ((item = DataContext.getInstance().getRegistry().findItem(gridX, gridY)) != null) {
						item.setState(state);
					}
				} else if (kind == 2) {
					Teammate sprite;
					// Kind 2 resets the sprite at the cell, then hides and deactivates it.
					if ((sprite = GameWorld.getInstance().findSpriteAtGrid(gridX, gridY)) != null) {
						sprite.reset();
						sprite.setVisible(false);
						sprite.setActive(false);
					}
				}
				break;
			case 9:
				this.subStage = kind;
				if (this.subStage == 0) {
					// readByte is signed, so a count byte above 127 arrives negative and is
					// clamped to 0, which gives an empty array; for example, 0xFF reads as -1 and
					// yields no regions.
					this.regionCount = pkt.readByte();
					if (this.regionCount < 0) {
						this.regionCount = 0;
					}
					this.regions = new Item2[this.regionCount];

					for (int i = 0; i < this.regionCount; i++) {
						this.regions[i] = Item2.read(pkt);
					}
				}

				this.hasMap = true;
				break;
			case 17:
				this.kindCode = kind;
				if (this.kindCode == 0) {
					this.seed = pkt.readInt();
					// The same negative-count clamp as message 9 is applied here.
					this.unitCount = pkt.readByte();
					if (this.unitCount < 0) {
						this.unitCount = 0;
					}
					this.unitFlags = new byte[this.unitCount];
					this.unitData = new byte[this.unitCount];
					this.unitRegions = new Item2[this.unitCount];

					// Each unit has a flag byte and a data byte. Only data 1 is followed by an
					// Item2, which is also added to the item manager; for any other unit, the
					// entry in unitRegions stays null.
					for (int i = 0; i < this.unitCount; i++) {
						this.unitFlags[i] = pkt.readByte();
						this.unitData[i] = pkt.readByte();
						if (this.unitData[i] == 1) {
							this.unitRegions[i] = Item2.read(pkt);
							ItemManager.getInstance().add(this.unitRegions[i]);
						}
					}
				} else {
					// Any kind other than 0 carries only a title string.
					this.titleText = pkt.readString();
				}

				this.hasRegions = true;
				break;
			case 19:
				// Each record is x, y and a count byte. Records whose cell has no item are still
				// read, so the next record stays aligned.
				byte itemCount = pkt.readByte();

				for (byte i = 0; i < itemCount; i++) {
					short x = pkt.readShort();
					short y = pkt.readShort();
					byte count = pkt.readByte();
					ObjectRegistry registry;
					MapItem item;
					if ((item = (registry = DataContext.getInstance().getRegistry()).findItem(x, y)) != null) {
						item.setCount(count);
					}
				}
				break;
			case 21:
				this.titleKind = pkt.getKind();
				this.entryCount = pkt.readShort();
				// The same negative-count clamp applies; a count of 0 leaves both arrays empty.
				if (this.entryCount < 0) {
					this.entryCount = 0;
				}
				this.entries = new StatRecord[this.entryCount];
				this.entryNames = new String[this.entryCount];

				// Worked flags: 0x12 gives flagK 2, typeB 0 and flagL 0; 0x09 gives flagK 9 & 39 =
				// 1, typeB 1 and flagL 1.
				for (int i = 0; i < this.entryCount; i++) {
					StatRecord record = new StatRecord();
					// Flags byte: bit 1 forces kind 2, bit 3 sets the type, bit 4 clears flagL
					byte flags = pkt.readByte();
					if ((flags & 2) != 0) {
						record.flagK = 2;
					} else {
						record.flagK = (byte) (flags & 39);
					}

					record.typeB = (byte) ((flags & 8) == 0 ? 0 : 1);
					record.flagL = (byte) ((flags & 16) == 0 ? 1 : 0);
					record.parse(pkt);
					this.entries[i] = record;
					// Names follow each record only when titleKind is 1; for any other kind,
					// entryNames stays full of nulls.
					if (this.titleKind == 1) {
						this.entryNames[i] = pkt.readString();
					}
				}

				this.hasTitle = true;
				break;
			case 23:
				// Message 23 first clears the chat queue and the world effects and copies the
				// player's tick counter into stepCount, all before any result is read.
				ChatQueue.getInstance().clear();
				GameWorld players;
				(players = GameWorld.getInstance()).clearEffects(false);
				Hero2 player;
				(player = players.getPlayer()).stepCount = player.tickCounter;
				byte timeHigh = pkt.readByte();
				byte timeLow = pkt.readByte();
				GameStateManager.getInstance().setTimeDigits(timeHigh, timeLow);
				short resultCount = pkt.readShort();
				short spawned = 0;

				for (short resultIndex = 0; resultIndex < resultCount; resultIndex++) {
					ResultEntry entry = new ResultEntry();
					// The first byte of each result is skipped. The rank byte comes before the
					// parsed body on the wire but is written into statD only after parse returns.
					pkt.readByte();
					entry.idA = pkt.readShort();
					entry.idB = pkt.readShort();
					entry.typeC = pkt.readByte();
					byte entryRank = pkt.readByte();
					entry.parse(pkt);
					entry.statD.rank = entryRank;
					boolean found = false;
					short slot;
					// Searches the ten effect slots for one whose data has the same statD id. On a
					// match the loop breaks, so slot keeps that index; otherwise slot ends at 10
					// and is not used.
					for (slot = 0; slot < 10; slot++) {
						MapMonster monster;
						if ((monster = players.getEffect(slot)) != null
								&& monster.getData() != null
								&& monster.getData().statD.id == entry.statD.id) {
							found = true;
							break;
						}
					}

					boolean sameLook;
					// A matched combatant is shown and activated, and its data takes the new
					// position ids, typeC and statD.
					if (found) {
						MapMonster monster;
						(monster = players.getEffect(slot)).setVisible(true);
						monster.setActive(true);
						ResultEntry target = monster.getData();
						target.idA = entry.idA;
						target.idB = entry.idB;
						target.typeC = entry.typeC;
						target.statD = entry.statD;
						HeroLook oldLook = target.detailF;
						HeroLook newLook = entry.detailF;
						// Only rebuild the sprite when the appearance actually changed
						sameLook = true;
						// The look counts as changed when the type differs, when any appearance
						// value differs, or when a part whose value is 1 has a different png or
						// bin path. The part count is taken from the old look.
						if (oldLook.type != newLook.type) {
							sameLook = false;
						} else {
							int partCount = oldLook.appearance.length;

							for (int part = 0;
								 part < partCount;
								 part++
							) {
								if (oldLook.appearance[part] != newLook.appearance[part]) {
									sameLook = false;
									break;
								}

								if (oldLook.appearance[part] == 1
										&& (
										!oldLook.pngPaths[part].equals(newLook.pngPaths[part])
												|| !oldLook.binPaths[part].equals(newLook.binPaths[part])
								)) {
									sameLook = false;
									break;
								}
							}
						}

						// A changed look re-runs setup on the sprite with the new class,
						// specialization, flag and typeE, and then applies the new look.
						if (!sameLook) {
							SlotHandler handler;
							(handler = (SlotHandler) monster.getSprite())
									.setup(entry.statD.classId, entry.statD.specialization, entry.statD.flagE, entry.typeE);
							handler.setLook(entry.detailF);
						}

						MovementController layer;
						(layer = monster.getMovement()).reset();
						int[][] offsets;
						if ((offsets = layer.findPath(entry.idA, entry.idB)) != null) {
							layer.applyPath(offsets);
						}
					} else if (spawned < 3) {
						SpawnTimer timer = new SpawnTimer(entry);
						ChatQueue.getInstance().enqueue(timer);
						spawned++;
					}
				}

				// Once the results are applied, every combatant in the 10 slots they left hidden is
				// released.
				for (short effectSlot = 0; effectSlot < 10; effectSlot++) {
					BaseCombatant combatant;
					if ((combatant = players.getEffect(effectSlot)) != null
							&& !combatant.isVisible()
							&& !combatant.isActive()) {
						players.releaseEffect(effectSlot);
					}
				}

				this.resetDone = true;
				break;
			case 25:
				this.infoKind = pkt.getKind();
				// Kind 0 carries a level byte and a MessageBuilder body; any other kind carries
				// only a text.
				if (this.infoKind == 0) {
					this.infoLevel = pkt.readByte();
					this.infoBlock = new MessageBuilder(pkt);
				} else {
					this.infoText = pkt.readString();
				}

				this.hasInfo = true;
				break;
			case 33:
				this.labelText = pkt.readString();
				this.hasLabel = true;
				break;
			case 35:
				this.versionKind = kind;
				this.hasVersion = true;
				// Kind 0 also posts a fixed chat notice.
				if (kind == 0) {
					ChatManager.getInstance().addMessage("所有副本已被重置");
				}
				break;
			case 37:
				this.versionCode = pkt.getKind();
				// For kind 0, the mode byte is stored in the player's profile before the message
				// is built; both the mode name and the colour are read back from that profile.
				if (this.versionCode == 0) {
					byte copyMode = pkt.readByte();
					GameWorld.getInstance().getPlayer().getProfile().copyMode = copyMode;
					// The mode message is logged only when the player does not lead the team. Mode 0 uses
					// the first name and colour 65535; any other mode uses the second pair.
					if (!TeamList.getInstance().isPlayerLeader()) {
						StringBuffer message;
						(message = new StringBuffer()).append("当前副本模式为");
						String modeName = GameWorld.getInstance()
								.getPlayer()
								.getProfile()
								.copyMode
								== 0
								? "普通"
								: "英雄";
						message.append(
								MarkupText.itemTextTag(
										GameWorld.getInstance().getPlayer().getProfile().copyMode == 0
												? 65535
												: 14024851,
										modeName
								)
						);
						ChatManager.getInstance().addMessage(message.toString());
					}
				}

				// Raised for every kind of message 37.
				this.hasDone = true;
				break;
			case 39:
				// The whole body is handed to the registry's update.
				DataContext.getInstance().getRegistry().update(pkt);
				break;
			case 41:
				this.reader = pkt;
				break;
			case 49:
				// Only x and y are read here; boundW and boundH keep their previous values.
				this.boundX = pkt.readShort();
				this.boundY = pkt.readShort();
				this.hasBounds = true;
				break;
			case 51:
				// The same negative-count clamp applies. Each icon record is a name string, two
				// ints and a flag byte.
				this.iconCount = pkt.readShort();
				if (this.iconCount < 0) {
					this.iconCount = 0;
				}
				this.iconNames = new String[this.iconCount];
				this.iconCodes = new int[this.iconCount];
				this.iconValues = new int[this.iconCount];
				this.iconFlags = new byte[this.iconCount];

				for (int i = 0; i < this.iconCount; i++) {
					this.iconNames[i] = pkt.readString();
					this.iconCodes[i] = pkt.readInt();
					this.iconValues[i] = pkt.readInt();
					this.iconFlags[i] = pkt.readByte();
				}

				this.hasIcons = true;
				break;
			case 53:
				// labelKind serves as the record count and is clamped at 0. Each record is an id
				// short, a flag byte and a markup string, which is turned into a MarkupText using
				// FontMetrics.font. No flag is raised for this message.
				this.labelKind = pkt.readByte();
				if (this.labelKind < 0) {
					this.labelKind = 0;
				}
				this.labelIds = new short[this.labelKind];
				this.labelFlags = new byte[this.labelKind];
				this.labelBlocks = new MarkupText[this.labelKind];

				for (int i = 0; i < this.labelKind; i++) {
					this.labelIds[i] = pkt.readShort();
					this.labelFlags[i] = pkt.readByte();
					String markup = pkt.readString();
					this.labelBlocks[i] = MarkupText.create(markup, FontMetrics.font, 1000);
				}
				break;
			case 168:
				// Every message 168 clears ready. A positive byte also shows a prompt built from
				// the player handler's copyName and resumes the world with argument 1.
				this.ready = false;
				if (pkt.readByte() > 0) {
					EffectManager.getInstance().addEffect(PromptScreen.createMessage(
							MessageRouter.getPlayerHandler().copyName
					));
					GameStateManager.getInstance().resumeWorld((byte) 1);
				}
		}
	}

	/**
	 * The 3-byte body is the target id short followed by the value byte.
	 */
	public final void sendModeChange(short targetId, byte value) {
		NetMessage packet;
		(packet = new NetMessage()).setId(32);
		packet.setPayload(new byte[3]);
		packet.writeShort(targetId);
		packet.writeByte(value);
		this.writeTo(packet);
	}

	/**
	 * The status travels as the kind, and only the target id goes into the 2-byte body.
	 */
	public final void sendStatusChange(short targetId, byte status) {
		NetMessage packet;
		(packet = new NetMessage()).setKind(status);
		packet.setId(24);
		packet.setPayload(new byte[2]);
		packet.writeShort(targetId);
		this.writeTo(packet);
	}

	/**
	 * Message 2 with kind 2 carries a short id followed by an int value.
	 */
	public final void sendValueUpdate(short targetId, int value) {
		NetMessage packet;
		(packet = new NetMessage()).setId(2);
		packet.setKind((byte) 2);
		packet.writeShort(targetId);
		packet.writeInt(value);
		this.writeTo(packet);
	}

	/**
	 * Message 2 with kind 0 carries the two shorts in the order given.
	 */
	public final void sendPairUpdate(short first, short second) {
		NetMessage packet;
		(packet = new NetMessage()).setId(2);
		packet.setKind((byte) 0);
		packet.setPayload(new byte[2]);
		packet.writeShort(first);
		packet.writeShort(second);
		this.writeTo(packet);
	}

	/**
	 * Message 2 with the given kind and a short target id, the travel request BigMapScreen sends
	 * inline with kind 1.
	 */
	public final void enterDungeon(byte kind, short targetId) {
		NetMessage packet;
		(packet = new NetMessage()).setId(2);
		packet.setKind(kind);
		packet.setPayload(new byte[2]);
		packet.writeShort(targetId);
		this.writeTo(packet);
	}

	/**
	 * Message 38 has no body; the action travels as the kind.
	 */
	public final void sendAction(byte action) {
		NetMessage packet;
		(packet = new NetMessage()).setKind(action);
		packet.setId(38);
		this.writeTo(packet);
	}
}
