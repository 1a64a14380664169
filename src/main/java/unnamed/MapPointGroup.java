package unnamed;

/**
 * A group of tiles shown as white dots on the minimap, such as the way to a dungeon entrance.
 */
public final class MapPointGroup {
	public byte count;
	public short[] xs;
	public short[] ys;

	public static MapPointGroup read(NetMessage msg) {
		MapPointGroup group = new MapPointGroup();
		group.count = msg.readByte();
		// A negative count becomes 0. This gives empty arrays instead of a negative array size.
		if (group.count < 0) {
			group.count = 0;
		}
		group.xs = new short[group.count];
		group.ys = new short[group.count];
		for (int i = 0; i < group.count; i++) {
			group.xs[i] = msg.readShort();
			group.ys[i] = msg.readShort();
		}
		return group;
	}
}
