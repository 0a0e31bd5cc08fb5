package unnamed;

/**
 * An entry as a slot of reply 31 lists it; a refId of -1 leaves it out of the entry list.
 */
public final class ItemInfo {
	public String label;
	public boolean enabled;
	public int refId;
	public int id;
	public int flags;

	/**
	 * The room is not kept.
	 */
	public ItemInfo(Object room) {
	}
}
