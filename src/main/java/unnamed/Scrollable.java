package unnamed;

/**
 * One step of a key held down; 0 while more steps remain, -1 otherwise.
 */
public interface Scrollable {
	public int consumeKey(int key);
}
