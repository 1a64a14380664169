/*
 * At level 0, reads two ints and discards them; at other levels nothing is read.
 */
package unnamed;

public final class PairCommand extends GuildLevelData {
	public PairCommand(byte level, NetMessage msg) {
		this.level = level;
		if (level == 0) {
			msg.readInt();
			msg.readInt();
		}

	}
}
