package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A figure built from one animation (the frame sequences) and one image: the mercenary on the map
 * and the previews in the shops. The sequences come in two halves, the first facing left and the
 * second facing right; action n is sequence n of the half. Idle (0) and walk (1) loop.
 */
public final class CharacterPreview extends ActorSprite {
	private final ProgressTrack track;
	private final TextLabel image;

	public CharacterPreview(ProgressTrack track, TextLabel image) {
		this.track = track;
		this.image = image;
	}

	public final ProgressTrack getRankText() {
		return this.track;
	}

	public final TextLabel getLevelText() {
		return this.image;
	}

	/**
	 * Loads the image first and the track next, one per call. A figure can take several frames to
	 * appear, and until then nothing is drawn or counted.
	 */
	private boolean isReady() {
		if (!this.image.isReady()) {
			this.image.load();
			return false;
		}
		if (!this.track.isReady()) {
			this.track.load();
			return false;
		}
		return this.track.getFrames() != null;
	}

	/** Sequence of the current action in the half for the current direction. */
	private int sequence() {
		int half = this.track.getFrames().width / 2;
		if (half <= 0) {
			return 0;
		}
		// Direction 1 takes the first half; any other direction takes the second. For example,
		// with 6 sequences, action 4 and direction 0: 4 % 3 + 3 = 4.
		return this.action % half + (this.direction == 1 ? 0 : half);
	}

	public final int getFrameCount() {
		if (!isReady()) {
			return 0;
		}
		return this.track.getFrames().sequences[sequence()].length;
	}

	public final int getFrameHeight() {
		if (!isReady()) {
			return 0;
		}
		return this.track.getFrames().frameAt(0, 0).height;
	}

	protected final boolean loops(byte action) {
		return action == 0 || action == 1;
	}

	public final void draw(Graphics g, int x, int y) {
		if (!isReady()) {
			return;
		}
		int count = this.track.getFrames().sequences[sequence()].length;
		if (count == 0) {
			return;
		}
		// A frame past the end holds on the last one, as for actions that don't loop.
		int step = this.frame < count ? this.frame : count - 1;
		this.track.draw(g, this.image.getImage(), sequence(), step, x, y);
	}
}
