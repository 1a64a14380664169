package unnamed;

/**
 * One bounty post of the bounty board, and the draft of a new one: the wanted player's name,
 * the poster's label, the reward (currency and amount) and a short message. status tells where
 * the post stands (2: a hunter claims it and waits for pay; 1: a hunter may claim the reward);
 * targetName is the hunter.
 */
public final class ItemEntry {
	public int id;
	public String name;
	public byte nameColor;
	public String label;
	public byte labelColor;
	public byte currency;
	public int amount;
	public String message;
	public byte status;
	public String targetName;
	public byte targetColor;

	/**
	 * Returns the message field as it is, null when none was set.
	 */
	public final String getDescription() {
		return message;
	}
}
