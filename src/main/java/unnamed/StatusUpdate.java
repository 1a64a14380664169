/*
 * Holds the title, body and label fields of a status message on top of BasePacket, each group
 * paired with a has-flag.
 */
package unnamed;

public final class StatusUpdate extends BasePacket {
	public boolean hasTitle;
	public String title;
	public boolean hasBody;
	public byte bodyKind;
	public String bodyText;
	public String bodyNote;
	public byte bodyLevel;
	public int bodyValue;
	public int bodyTotal;
	public String bodyLabel;
	public boolean hasLabel;
	public boolean hasFlag;

	public StatusUpdate(int code) {
		super(18);
	}
}
