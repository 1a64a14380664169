package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The hotkey bar of the bottom HUD. As a load task of the map entry it loads the icon of every
 * bound hotkey that has none yet, then reports its share of the load progress.
 */
public final class HudBar implements Task {
	private static HudBar instance;
	private ProgressBar progress;
	private boolean done;

	public static HudBar getInstance() {
		if (instance == null) {
			instance = new HudBar();
		}
		return instance;
	}

	/**
	 * The next getInstance builds a fresh bar with done false and no progress bar.
	 */
	public static void release() {
		instance = null;
	}

	public final void setProgress(ProgressBar progress) {
		this.progress = progress;
	}

	/** false makes the next map entry load the icons again. */
	public final void setDone(boolean done) {
		this.done = done;
	}

	public final void update() {
		// The icons load only once, until setDone(false) clears the flag.
		if (done) {
			return;
		}
		SkillManager skills = SkillManager.getInstance();
		for (int i = 0; i < 6; i++) {
			Cooldown slot = skills.getSlot(i);
			// Only bound slots without an icon are loaded, so icons already held are kept.
			if (slot != null && skills.getIcon(i) == null) {
				skills.setIcon(i, UiAssets.loadIndexedImage("skill/small", ResourceTable.getInstance().getSecondaryValue(slot.owner.id)));
			}
		}
		done = true;
		if (progress != null) {
			// The share of 10 is added once per run, even when no icon needed loading.
			progress.addTarget(10);
		}
	}

	public final boolean isDone() {
		return done;
	}

	public final byte getCategory() {
		return 1;
	}

	public final byte getOrder() {
		return 0;
	}

	public final void draw(Graphics g) {
		SkillManager.getInstance().paint(g);
	}
}
