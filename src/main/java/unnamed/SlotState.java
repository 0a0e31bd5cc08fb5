package unnamed;

/**
 * A slot of a room list (reply 31) and, once chosen, its entries: each index's state (0 not
 * asked, 1 asked, 2 received), the entries received and the cursor.
 */
public final class SlotState {
	public RoomScreen room;
	public byte style;
	public byte defaultStyle;
	public String title;
	public String subtitle;
	public int minValue;
	public int maxValue;
	public int count;
	public ItemInfo[] itemInfos;
	public int pendingCount;
	public SlotEntry[] slotEntries;
	public byte[] slotStates;
	public int cursor;
	public int index;

	public SlotState(RoomScreen room) {
		this.room = room;
	}
}
