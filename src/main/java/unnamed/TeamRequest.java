package unnamed;

/**
 * A dungeon entrance offered on the map: the description shown in the prompt, and the dungeons
 * it leads to as pairs of kind and dungeon id, of which index is the one entered.
 */
public final class TeamRequest {
	public MessageBuilder builder;
	public byte[] teams;
	public short[] ids;
	public int index;

	public TeamRequest(NetMessage msg) {
		// The builder reads the description first, so the count and pairs must follow it in the
		// message.
		builder = new MessageBuilder(msg);
		byte count = msg.readByte();
		// A negative count byte reads as no dungeons.
		if (count < 0) {
			count = 0;
		}
		teams = new byte[count];
		ids = new short[count];
		for (int i = 0; i < count; i++) {
			teams[i] = msg.readByte();
			ids[i] = msg.readShort();
		}
	}
}
