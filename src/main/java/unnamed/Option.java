/*
 * Parses a list of options from a network message: a count byte, then per option a kind byte, a
 * label string and an entry-count byte followed by that many text, integer, text triples.
 */
package unnamed;

public final class Option {

	public byte kind;				// 设置类型/自定义参数
	public String label;			// 设置名称/前置文字
	public Object[][] entries;			// 设置选项列表

	public static Option[] readList(NetMessage noti) {
		byte count;
		Option[] result = new Option[count = noti.readByte()];

		for(int i = 0; i < count; ++i) {
			result[i] = new Option();
			result[i].kind = noti.readByte();
			result[i].label = noti.readString();
			byte size = noti.readByte();
			result[i].entries = new Object[size][3];

			for(int j = 0; j < size; ++j) {
				result[i].entries[j][0] = noti.readString();
				result[i].entries[j][1] = Integer.valueOf(String.valueOf(noti.readInt()));
				result[i].entries[j][2] = noti.readString();
			}
		}

		return result;
	}
}
