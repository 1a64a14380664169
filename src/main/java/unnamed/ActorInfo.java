/*
 * Decodes one actor record from a NetMessage into public fields. For most actor types it then
 * creates two resource tracks keyed by the actor id and starts loading them. read consumes the
 * fields in a fixed wire order, so changing the order or width of any read shifts every later
 * field. getAttrValue searches the attribute triples that read filled in, and read itself calls
 * isReady once.
 */
package unnamed;

public final class ActorInfo {
	public short id;
	public int cooldown;
	public byte level;
	public int exp;
	public byte camp;
	public byte type;
	public byte sex;
	public byte race;
	public byte job;
	public int atk;
	public int def;
	public byte speed;
	public String name;
	public int hitRate;
	public int dodgeRate;
	public byte skillCount;
	public byte[] skillTypes;
	public int[] skillValues;
	public int[] skillExtras;
	public int mpCost;
	public byte attrCount;
	public short[] attrKeys;
	public byte[] attrTypes;
	public int[] attrValues;
	public byte extraType;
	public byte mode;
	public byte flag;
	public TextLabel trackA;
	public ProgressTrack trackB;

	public static ActorInfo read(NetMessage msg) {
		ActorInfo actor = new ActorInfo();
		actor.id = msg.readShort();
		actor.name = msg.readString();
		// One byte after the name is read and discarded; it must still be read so the later fields
		// stay aligned.
		msg.readByte();
		// id 999 carries no further data
		if (actor.id != 999) {
			// Four leading ints are skipped for the same reason; only the fifth int becomes
			// cooldown.
			msg.readInt();
			msg.readInt();
			msg.readInt();
			msg.readInt();
			actor.cooldown = msg.readInt();
			actor.level = msg.readByte();
			actor.exp = msg.readInt();
			actor.camp = msg.readByte();
			actor.type = msg.readByte();
			actor.sex = msg.readByte();
			actor.race = msg.readByte();
			actor.job = msg.readByte();
			actor.atk = msg.readInt();
			actor.def = msg.readInt();
			actor.speed = msg.readByte();
			actor.hitRate = msg.readInt();
			actor.dodgeRate = msg.readInt();
			actor.skillCount = msg.readByte();
			// The three skill arrays are parallel and all sized by skillCount, so index i in each
			// one describes one skill read as a byte, int, int triple.
			actor.skillTypes = new byte[actor.skillCount];
			actor.skillValues = new int[actor.skillCount];
			actor.skillExtras = new int[actor.skillCount];

			int index;
			for (index = 0; index < actor.skillCount; ++index) {
				actor.skillTypes[index] = msg.readByte();
				actor.skillValues[index] = msg.readInt();
				actor.skillExtras[index] = msg.readInt();
			}

			actor.mpCost = msg.readInt();
			actor.attrCount = msg.readByte();
			actor.attrKeys = new short[actor.attrCount];
			actor.attrTypes = new byte[actor.attrCount];
			actor.attrValues = new int[actor.attrCount];

			for (index = 0; index < actor.attrCount; ++index) {
				actor.attrKeys[index] = msg.readShort();
				actor.attrTypes[index] = msg.readByte();
				actor.attrValues[index] = msg.readInt();
			}

			actor.mode = msg.readByte();
			actor.flag = msg.readByte();
			// Only types 1, 2 and 6 carry the trailing extraType byte; for every other type the
			// record ends after flag.
			switch (actor.type) {
				case 1:
				case 2:
				case 6:
					actor.extraType = msg.readByte();
					break;
				default:
					break;
			}
		}

		// For id 999 nothing past the name is read, so type stays 0 and no tracks are created;
		// type 7 also gets no tracks.
		if (actor.type > 0 && actor.type != 7) {
			actor.trackA = new TextLabel(true, (byte) 7, actor.id + AssetTypes.EXTENSIONS[0]);
			actor.trackB = new ProgressTrack(true, (byte) 6, actor.id + "");
			// Here isReady only starts both loads; its result is ignored.
			actor.isReady();
		}

		return actor;
	}

	/**
	 * Returns the value of the first attribute whose key matches, found by a linear search over
	 * attrCount entries.
	 */
	public final int getAttrValue(int key) {
		for (int index = 0; index < this.attrCount; ++index) {
			if (this.attrKeys[index] == key) {
				// attribute 4353 falls back to 100 when its value is zero
				return key == 4353 && this.attrValues[index] == 0 ? 100 : this.attrValues[index];
			}
		}

		// An absent key gives 0, the same result as a stored zero for any key other than 4353.
		return 0;
	}

	/**
	 * Starts both loads first, then reports whether both have loaded.
	 */
	public final boolean isReady() {
		this.trackA.load();
		this.trackB.load();
		return this.trackA.isReady() && this.trackB.isReady() ? true : false;
	}
}
