/*
 * Decodes a task message whose layout depends on type. Type 2 is plain text. Other types carry a
 * reward, an end text and a note, and type 0 also carries a progress block. Every type ends with a
 * flag and a target. buildText assembles these into display text.
 */
package unnamed;

public final class MessageEntry {
	private byte type;
	private String text;
	public TaskReward reward;
	private String endText;
	private String endNote;
	private TaskProgress2 progress;
	public byte flag;
	private String target;

	public MessageEntry(NetMessage mz) {
		this.type = mz.readByte();
		if (this.type == 2) {
			this.text = mz.readString();
		} else {
			this.reward = TaskReward.parse(mz);
			this.endText = mz.readString();
			this.endNote = mz.readString();
		}
		// The progress block comes after the reward part, so it is read only after the reward, end
		// text and note.
		if (this.type == 0) {
			this.progress = TaskProgress2.parse(mz);
		}
		this.flag = (byte) mz.readByte();
		this.target = mz.readString();
	}

	/**
	 * Type 1 starts with the localized 【提交】 heading and other non-2 types with 【目标】, followed by
	 * the target. The sections are separated by the "/m" marker. Type 0 also adds the progress
	 * description.
	 */
	public final String buildText() {
		StringBuffer buffer = new StringBuffer();
		if (this.type == 2) {
			buffer.append(this.text);
		} else {
			if (this.type == 1) {
				buffer.append(TaskReward.localize("【提交】"));
				buffer.append(this.target);
			} else {
				buffer.append(TaskReward.localize("【目标】"));
				buffer.append(this.target);
			}
			buffer.append("/m");
			buffer.append("　　").append(this.reward.desc);
			if (this.type == 0) {
				buffer.append(this.progress.buildDescription());
			}
			this.reward.appendReward(buffer);
			buffer.append("/m");
			buffer.append(TaskReward.localize("【结束】"));
			buffer.append(this.endText);
			buffer.append(this.endNote);
		}
		// reward is non-null for every type except 2, so the reward's extra text is appended to
		// all other types.
		if (this.reward != null) {
			buffer.append("/m");
			buffer.append("　　").append(this.reward.extra);
		}
		return buffer.toString();
	}
}
