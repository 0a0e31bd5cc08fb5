package unnamed;

/**
 * Base of a room model: the request under way (pendingMessage), the entry shown (currentEntry,
 * mainSlot; head and tail slots), the view's states and its load command. A failed request shows
 * its text with the retry command, whose OK (subState 1) asks for the failed entries again.
 */
public abstract class AbstractRoomScreen extends EditableRoomScreen implements MessageListener {
	public Playable loadCommand;
	public boolean needsRefresh;
	public NetMessage pendingMessage;
	public int screenState;
	public int subState;
	public String status;
	public boolean suppressed;
	public SlotEntry currentEntry;
	public SlotEntry headSlot = new SlotEntry(this, -1, false);
	public SlotEntry tailSlot = new SlotEntry(this, -1, false);
	public SlotEntry mainSlot = new SlotEntry(this, -1, false);
	public DisplayItem[] items;
	public int lastResult;
	public int originX;
	public int originY;
	public int startIndex;
	private NetMessage failed;

	public AbstractRoomScreen(int id, GameContext context) {
		super(id, context);
	}

	public void init() {
		screenState = 0;
	}

	public abstract int selectSlot(short index, boolean priority);

	public abstract void showRetry();

	// The entry at index is shown: it becomes the main slot and the view rereads it
	public final void showEntry(SlotEntry entry) {
		currentEntry = mainSlot = entry;
		needsRefresh = true;
	}

	public final int advance(int step) {
		return selectSlot((short) (currentEntry.index + step), false);
	}

	public final void clearView(boolean all) {
		currentEntry = null;
		mainSlot = new SlotEntry(this, -1, false);
		needsRefresh = false;
		if (all) status = null;
	}

	public final void refreshLayout() {
		needsRefresh = true;
		if (loadCommand != null) loadCommand.reset();
	}

	public boolean clearPendingRange() {
		boolean had = pendingMessage != null;
		pendingMessage = null;
		return had;
	}

	public void onHidden(boolean isDialog) {
		clearView(isDialog);
	}

	public void onExit(boolean removeDialogs) {
		clearView(removeDialogs);
		((Engine) controller).showPreviousScreen();
	}

	// Replies the model does not take are dropped
	public void onMessage(Message record, byte type, byte[] data) {
	}

	public void onError(Message record, byte tag, String value) {
		controller.setBusy(false);
		if (failed == null) failed = (NetMessage) record;
		status = Initializer.messageFor(tag, value);
		subState = 1;
		showRetry();
	}

	public void onComplete(Message record) {
		controller.setBusy(false);
	}

	// OK on the retry command: the first entry of the first failed range is asked for again
	public void onStart() {
		if (failed != null) lastResult = selectSlot(failed.startIndex, true);
		failed = null;
	}

	public void onStop() {
		failed = null;
		((Engine) controller).showPreviousScreen();
	}
}
