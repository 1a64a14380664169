package unnamed;

/**
 * One entry of the depth-sorted draw list of the world: what it is (kind), which one (index) and
 * where it stands; the list is sorted by y.
 * Kinds: 0 fighter, 1 scenery, 2 drop, 3 chest, 4 marker, 5 object, 6 other player, 7 NPC slot.
 */
public final class SpriteEntry extends Node {
	public byte kind;
	public short index;
	/**
	 * Short fields limit positions to -32768 through 32767.
	 */
	public short x;
	public short y;

	public final void set(byte kind, short index, short x, short y) {
		this.kind = kind;
		this.index = index;
		this.x = x;
		this.y = y;
	}
}
