/*
 * Parses a count byte and that many TaskList groups, and records itself as the latest instance for
 * getInstance. Lookups scan groups by kind and tasks by their amountB key, and buildList turns the
 * groups into TreeView nodes.
 */
package unnamed;

/**
 * Active task lists grouped by task kind.
 */
public final class TaskList2 {
	private TaskList[] entries;
	private byte count;
	/** Most recently read instance. */
	private static TaskList2 instance;

	public TaskList2(NetMessage message) {
		this.count = message.readByte();
		this.entries = new TaskList[this.count];
		for (int i = 0; i < this.count; ++i)
			this.entries[i] = new TaskList(message);

		// Each parse replaces the shared instance; getInstance returns null before the first one.
		instance = this;
	}

	public static TaskList2 getInstance() {
		return instance;
	}

	/**
	 * Returns the first group with that kind, or null.
	 */
	public final TaskList findEntry(int kind) {
		for (int i = 0; i < this.count; ++i)
			if (this.entries[i].kind == kind)
				return this.entries[i];

		return null;
	}

	public final TaskProgress findItem(int kind, int key) {
		// The kind must exist, since a null group would fail at taskList.count.
		TaskList taskList = this.findEntry(kind);
		int taskIndex = 0;
		while (taskIndex < taskList.count) {
			TaskProgress t;
			if ((t = (TaskProgress) taskList.tasks.get(taskIndex)).amountB == key)
				return t;

			++taskIndex;
		}

		return null;
	}

	public final void removeItem(int key) {
		for (int i = 0; i < this.count; ++i) {
			TaskList taskList = this.entries[i];
			int j = 0;
			while (j < taskList.count) {
				TaskProgress task;
				if ((task = (TaskProgress) taskList.tasks.get(j)).amountB == key) {
					// Only the first match in each group is removed, and count is lowered to stay
					// equal to the list size.
					taskList.tasks.remove(task);
					--taskList.count;
					break;
				}

				++j;
			}
		}
	}

	public final void buildList(TreeView treeView) {
		int i = 0;

		treeView.reset();
		for (i = 0; i < this.count; ++i) {
			// Groups are looked up by kind equal to i, so nodes come out in kind order 0 to
			// count-1, and each of those kinds must be present.
			TaskList entry = this.findEntry(i);
			if (entry.kind != 0) {
				StringBuffer sb;
				(sb = new StringBuffer()).append(TaskReward.typeNames[entry.kind])
					.append("\u4efb\u52a1");

				TreeNode node = new TreeNode(sb.toString(), true, entry.kind, 0);
				for (int j = 0; j < entry.count; ++j)
					((TaskProgress) entry.tasks.get(j)).addTo(entry.kind, node);

				treeView.addNode(node);
				continue;
			}

			// Kind 0 gets a single leaf: the empty label with value -1, or the first task's
			// description with its amountB.
			if (entry.count == 0)
				treeView.addNode(new TreeNode("[\u4e3b]\u7a7a", false, entry.kind, -1));
			else {
				String label = (new StringBuffer()).append("[\u4e3b]")
					.append(((TaskProgress) entry.tasks.get(0)).describe())
					.toString();
				treeView.addNode(new TreeNode(label, false, entry.kind,
					((TaskProgress) entry.tasks.get(0)).amountB));
			}
		}

		treeView.recount();
	}
}
