package unnamed;

/**
 * The payment channel byte of a recharge request (message 4624).
 */
public final class PayChannel {
	/** Paid online with a card number. */
	public static final byte ONLINE = 0;
	/** Paid through the phone bill. */
	public static final byte PHONE = 1;
}
