package unnamed;

/**
 * How each status-effect template shows its animation: where on the fighter (0 middle, 1 above
 * the head, 2 low on the body) and whether it plays at all.
 */
public final class ConfigRegistry {
	private static ConfigRegistry instance;
	/** Anchors of templates 1 to 8; other templates play in the middle. */
	private static final byte[] ANCHORS = { 1, 1, 1, 1, 1, 0, 2, 0 };

	public static ConfigRegistry getInstance() {
		if (instance == null) {
			instance = new ConfigRegistry();
		}
		return instance;
	}

	public byte getAnchor(short templateId) {
		// Ids 1 to 8 index the table from 0, so template 1 reads ANCHORS[0]. Zero, negatives and
		// ids past the table all fall to the middle.
		return templateId >= 1 && templateId <= ANCHORS.length ? ANCHORS[templateId - 1] : 0;
	}

	/** Templates with an id play; 0 and below name no animation. */
	public boolean isEnabled(short templateId) {
		return templateId > 0;
	}
}
