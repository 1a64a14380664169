/*
 * Parses a kind and a count, then count TaskProgress entries of that kind. add and clear keep
 * count equal to the list size; being a byte, count wraps past 127.
 */
package unnamed;

public final class TaskList {
	public byte kind;
	public byte count;
	public ByteList tasks;

	public TaskList(NetMessage mz) {
		this.kind = (byte) mz.readByte();
		this.count = (byte) mz.readByte();
		this.tasks = new ByteList();
		for (byte i = 0; i < this.count; i = (byte) (i + 1))
			this.tasks.add(new TaskProgress(mz, this.kind));
	}

	public final void add(TaskProgress task) {
		this.tasks.add(task);
		this.count++;
	}

	public final void clear() {
		this.tasks.clear();
		this.count = 0;
	}
}
