package unnamed;

/**
 * Holds two {@link Slot} references and an index value.
 */
public class Pair {

	public Slot first;
	public Slot second;
	public int index;

	public Pair(ImageContent image) {
		// The image argument is not used.
		index = 0;
		first = null;
		second = null;
	}

	public Pair() {}
}
