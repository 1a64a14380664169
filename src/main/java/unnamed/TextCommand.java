/*
 * At level 0, reads one string into text; at other levels text stays null.
 */
package unnamed;

public final class TextCommand extends GuildLevelData {
	public String text;

	public TextCommand(byte level, NetMessage msg) {
		this.level = level;
		if (level == 0) {
			this.text = msg.readString();
		}

	}
}
