package unnamed;

/**
 * Per-condition task progress.
 *
 *   Wire: u8 count, then count x { u16 x, u16 y, String name, String desc },
 *   then an int that is skipped.
 */
public final class TaskProgress2 {
	public byte count;
	public short[] xs;
	public short[] ys;
	public String[] names;
	private String[] descs;

	public static TaskProgress2 parse(NetMessage packet) {
		TaskProgress2 t = new TaskProgress2();
		// The count is signed, so a wire value above 127 makes the array allocations throw.
		t.count = packet.readByte();
		t.xs = new short[t.count];
		t.ys = new short[t.count];
		t.names = new String[t.count];
		t.descs = new String[t.count];
		for (int i = 0; i < t.count; ++i) {
			t.xs[i] = packet.readShort();
			t.ys[i] = packet.readShort();
			t.names[i] = packet.readString();
			t.descs[i] = packet.readString();
		}

		// The trailing int is consumed but not stored, which keeps the stream aligned for whatever
		// follows.
		packet.readInt();
		return t;
	}

	public final String buildDescription() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.count; ++i) {
			// The heading line is emitted only before the first entry, so an empty list produces
			// an empty string.
			if (i == 0) {
				sb.append("/m");
				sb.append(TaskReward.localize("\u3010\u8fdb\u5ea6\u3011"));
			}

			sb.append("/m");
			sb.append("\u3000\u3000").append(this.names[i]).append("(");
			// Renders each entry as "name(x/y)" followed by its description, for example
			// "name(3/10)".
			sb.append(this.xs[i])
				.append("/");
			sb.append(this.ys[i]).append(")");
			sb.append(this.descs[i]);
		}

		return sb.toString();
	}
}
