/*
 * Keyed access to byte-stream entries: find, fetch or create, delete, and list keys.
 */
package unnamed;

public abstract interface LookupTable {
	public abstract int findIndex(String key);

	public abstract ByteStream getEntry(String key, boolean create);

	public abstract int deleteStore(String key);

	public abstract String[] getKeys();
}
