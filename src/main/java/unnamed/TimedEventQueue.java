package unnamed;

/**
 * The key events as a chain from the newest back to older ones (TimedNode.previous). The canvas
 * enqueues each press and marks the newest released; the game loop and the screens act on the
 * newest event, and double presses compare it with the one before.
 */
public final class TimedEventQueue {
	/** Stands before the first press: released, handled and finished, so nobody acts on it. */
	private static TimedNode last = new TimedNode(-1, -1);
	/** Cleared by screens that must not act on a key still held from before. */
	public static boolean keyHeld;

	static {
		// The sentinel's previous is null, because last is still null while it is being built.
		last.linked = true;
		last.ready = true;
		last.expired = true;
	}

	public static synchronized void enqueue(int action, int rawCode) {
		// The new node links itself to the current newest in its constructor, so this call both
		// creates the node and links it into the chain.
		last = new TimedNode(action, rawCode);
	}

	/** The newest event; its flags tell whether it is still held, handled or finished. */
	public static synchronized TimedNode getCurrent() {
		return last;
	}

	/** The newest event, the one a key release belongs to. */
	public static synchronized TimedNode getLast() {
		return last;
	}

	/**
	 * Drops the events older than the one before the newest: a newer press has superseded them,
	 * and a double press reads only one event back.
	 */
	public static synchronized void removeFinished() {
		// Only the newest and the one before it stay linked. A chain C -> B -> A becomes C -> B.
		TimedNode before = last.previous;
		if (before != null) {
			before.previous = null;
		}
	}

	/** The raw key code of the current event. */
	public static int getCurrentY() {
		return getCurrent().y;
	}

	/** Takes the current event as handled and finished, so nothing else acts on it. */
	public static void finishLast() {
		TimedNode node = getCurrent();
		node.ready = true;
		node.expired = true;
	}
}
