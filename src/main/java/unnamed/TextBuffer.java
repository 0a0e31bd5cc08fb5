package unnamed;

/**
 * Static text buffer state.
 */
public final class TextBuffer {

	private static int pending = 0;
	private static int used;
	private static int capacity;
	private static char[] chars;
	private static int mark;
	private static Encoder encoder;

	static
	{
		// Touches core classes when this class is loaded
		System.currentTimeMillis();

		new StringBuffer();
		new Object();

		"\n".getBytes();

		used = 0;
		// Capacity of 1024 chars.
		capacity = 0x400;
		chars = null;
		mark = 0;
		encoder = null;
	}

	/**
	 * Does nothing; no buffer state is cleared.
	 */
	public static void reset()
	{
	}
}
