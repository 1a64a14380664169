/*
 * Attaches an item template to a teammate over one or more update calls. A template found in the
 * game world is applied at once. Otherwise it is requested from the NPC handler, and later calls
 * poll until the reply arrives and both of its images have loaded. isDone turns true once the
 * template has been applied.
 */
package unnamed;

public final class ItemLoadTask implements Task {
	private int itemId;
	private Teammate right;
	private short slotId;
	private ItemTemplate left;
	private boolean firstStep = false;
	/**
	 * step 0 looks up or requests the template, step 1 waits for the handler's reply, and step 2
	 * waits for the template's images.
	 */
	private byte step = 0;

	public ItemLoadTask(int itemId, Teammate right, short slotId) {
		this.itemId = itemId;
		this.right = right;
		this.slotId = slotId;
	}

	public final void update() {
		if (step == 0) {
			ItemTemplate data;
			if ((data = GameWorld.getInstance().findItemById(this.itemId)) != null) {
				this.left = data;
				applyItem();
				this.firstStep = true;
				return;
			} else {
				// Clearing ready before sending the request makes step 1 wait for the reply to
				// this request and not for an earlier one.
				MessageRouter.getNpcHandler().ready = false;
				MessageRouter.getNpcHandler().sendPosition(this.itemId);
				this.step++;
			}
		} else if (step == 1) {
			if (MessageRouter.getNpcHandler().ready) {
				this.left = MessageRouter.getNpcHandler().template;
				this.step++;
			}
		} else if ((step == 2) && (this.left.isComplete())) {
			applyItem();
			this.firstStep = true;
		}
	}

	/**
	 * Copies the template and slotId onto the teammate, and also makes it visible and active when
	 * the template's type is 3.
	 */
	private void applyItem() {
		this.right.setTemplate(this.left);
		this.right.setLevel(this.slotId);
		if (this.right.getTemplate().getType() == 3) {
			this.right.setVisible(true);
			this.right.setActive(true);
		}
	}

	public final boolean isDone() {
		return this.firstStep;
	}

	public final byte getCategory() {
		return 0;
	}

	public final byte getOrder() {
		return 0;
	}
}
