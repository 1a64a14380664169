/*
 * One task objective, holding a kind, amount, label, total and mode, plus a progress detail that
 * is parsed only when mode is 0. describe builds "label(...)" text, and addTo wraps that text in a
 * tree node.
 */
package unnamed;

public final class TaskProgress {
	public byte kindA;
	public int amountB;
	public String labelC;
	public int totalD;
	public byte mode;
	public TaskProgress2 detail;

	public TaskProgress(NetMessage mz, byte kind) {
		this.kindA = kind;
		this.amountB = mz.readInt();
		this.labelC = mz.readString();
		this.totalD = mz.readInt();
		this.mode = (byte) mz.readByte();
		if (this.mode == 0)
			this.detail = TaskProgress2.parse(mz);
	}

	/**
	 * For mode 0 with entries, sums xs and ys over the detail; for example, xs {1,2} and ys {3,4}
	 * give "label(3/7)". Otherwise mode indexes TaskReward.statusNames, including mode 0 with no
	 * entries.
	 */
	public final String describe() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.labelC).append("(");
		if ((this.mode == 0) && (this.detail.count > 0)) {
			int sum = 0;
			int sum2 = 0;
			for (int i = 0; i < this.detail.count; i++) {
				sum += this.detail.xs[i];
				sum2 += this.detail.ys[i];
			}
			buffer.append(sum).append("/").append(sum2);
		} else {
			buffer.append(TaskReward.statusNames[this.mode]);
		}
		buffer.append(")");
		return buffer.toString();
	}

	public final void addTo(int index, TreeNode node) {
		String text = describe();
		node.addChild(new TreeNode(text, false, index, this.amountB));
	}
}
