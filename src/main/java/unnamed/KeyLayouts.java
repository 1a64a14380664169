package unnamed;

/** Key hints put together from the key names of GameConfig. */
public final class KeyLayouts {
	/** Select with the direction keys, confirm, go back. */
	public static String keyCodes = new StringBuffer(String.valueOf(GameConfig.directionKeyLabel)).append("选择,")
			.append(GameConfig.leftSoftKeyLabel).append("或").append(GameConfig.centerKeyLabel).append("确认,")
			.append(GameConfig.rightSoftKeyLabel).append("返回").toString();
}
