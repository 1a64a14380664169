package unnamed;

public abstract class BasePacket {
	private int opcode;

	public BasePacket(int a) {
		opcode = a;
	}

	/**
	 * Example: opcode 19 with sub-command 64 gives id 19 * 256 + 64 = 4928.
	 */
	public final void writeTo(NetMessage w) {
		// the opcode goes above the low byte that holds the sub-command
		w.setId(w.getId() & 255 | opcode << 8);
		MessageRouter.sendPacket(w);
	}
}
