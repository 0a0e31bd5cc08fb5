/*
 * Loads a room's slots and their entries over the network, in one of two modes, and shows them one
 * at a time. start builds a RequestData and submits it. Replies reach onMessage: type 31 fills
 * slots, then either lists them for choosing or loads the only one through beginLoad; type 9
 * stores one SlotEntry in currentSlot and shows it through selectSlot. Each index in
 * currentSlot.slotStates goes from 0 (not asked) to 1 (queued by queueRange) to 2 (received), and
 * the error and cancel paths put 1 back to 0 so it can be asked again. reset cancels every queued
 * command and drops the shared state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class RoomScreen extends AbstractRoomScreen implements StateListener {

	/**
	 * Set by a type 31 reply; beginLoad shows messages only when this is positive.
	 */
	private int sessionId = 0;

	private String[] messages = null;

	/**
	 * 0 or 1, set in start; it picks the request options, the status texts, the NetMessage flag
	 * bits and how a type 9 reply is shown.
	 */
	public int mode = -1;

	/**
	 * Filled by a type 31 reply and set to null by beginLoad; indexOf reads non-null as "no slot
	 * chosen yet".
	 */
	public SlotState[] slots;

	private RequestData settings;

	public SlotState currentSlot;

	/**
	 * Every NetMessage that queueRange submits, kept so that reset can cancel them all.
	 */
	private Vector pendingCommands = new Vector();

	public Hashtable cache;

	public Session gameState;

	private Playable cancelCommand;

	private Playable retryCommand;

	private Playable okCommand;

	public Playable helpCommand;

	/**
	 * Either one entry per slot (listSlots) or one per ItemInfo whose refId is not -1
	 * (buildEntries).
	 */
	public SelectionState[] entries;

	public boolean active = false;


	public RoomScreen(int id, GameContext context) {
		super(id, context);
		gameState = ((Engine) context).session;
	}

	public final void init() {
		super.init();
		loadCommand = controller.createCommand(500, this);
	}

	public final void start(int mode, DisplayItem first, DisplayItem second) {
		pendingMessage = null;
		screenState = 1;
		this.mode = mode;
		status = null;

		this.settings = new RequestData();
		if (this.mode == 0) {
			this.settings.configure(this.mode, first, second, ((Engine) controller).getOptions());
		} else {
			// Each of the three low bits becomes a "True" or "False" option with id 1, 2 or 3; for
			// example, flags 5 gives 1=True, 2=False, 3=True.
			int flags = Defaults.defaultFlags;
			Vector items = new Vector();
			if ((flags & 1) > 0) {
				Engine.addOption(items, (short) 1, "True");
			} else {
				Engine.addOption(items, (short) 1, "False");
			}
			if ((flags & 2) > 0) {
				Engine.addOption(items, (short) 2, "True");
			} else {
				Engine.addOption(items, (short) 2, "False");
			}
			if ((flags & 4) > 0) {
				Engine.addOption(items, (short) 3, "True");
			} else {
				Engine.addOption(items, (short) 3, "False");
			}

			this.settings.configure(this.mode, first, second, items);
		}

		String statusText = mode == 0 ? StringTable.get(141) : StringTable.get(162);
		controller.show(this, statusText);
		((Engine) controller).getScheduler().submit(this.settings, this, 50);
	}

	public final void onExit(boolean removeDialogs) {
		// Flags stay 0 until beginLoad or a shown type 9 reply sets them to 1, and reset sets them
		// back; at 0 only the settings request is cancelled and code 300 is scheduled.
		if (gameState.flags == 0) {
			((Engine) controller).getScheduler().cancel(settings);
			controller.schedule(300);
		} else {
			super.onExit(removeDialogs);
		}
	}

	public final void onMessage(Message record, byte messageType, byte[] data) {
		DataInputStream input = null;
		try {
			input = new DataInputStream(new ByteArrayInputStream(data));
			switch (messageType) {
				case 7: {
					// Type 7 rewrites an existing entry in place, looked up among
					// currentSlot.slotEntries (skipping nulls), then the head, tail and main
					// slots.
					int slotId = input.readInt();
					SlotEntry target = null;
					for (int id = 0; id < currentSlot.slotEntries.length; id++) {
						if (currentSlot.slotEntries[id] == null) {
							continue;
						}
						if (slotId == currentSlot.slotEntries[id].id) {
							target = currentSlot.slotEntries[id];
							break;
						}
					}
					if (target == null) {
						if (slotId == this.headSlot.id) {
							target = this.headSlot;
						} else if (slotId == tailSlot.id) {
							target = tailSlot;
						} else if (slotId == mainSlot.id) {
							target = mainSlot;
						}
					}
					if (target != null) {
						target.readFrom(input);
						// A non-empty payload for the main slot marks the view for refresh and
						// resets loadCommand.
						if (slotId == mainSlot.id && target.payload.length > 0) {
							needsRefresh = true;
							loadCommand.reset();
						}
					}
					break;
				}
				case 31: {
					messages = null;
					// The fields must be read in exactly this order: session id, message count and
					// strings, slot count, then each slot's fields and items.
					sessionId = input.readInt();
					byte count;
					// The count is a signed byte, so a value above 127 reads negative and leaves
					// messages null.
					if ((count = input.readByte()) > 0) {
						messages = new String[count];
						for (int id = 0; id < messages.length; id++) {
							messages[id] = input.readUTF();
						}
					}

					count = input.readByte();
					slots = new SlotState[count];
					for (int id = 0; id < count; id++) {
						slots[id] = new SlotState(this);

						SlotState slot = slots[id];
						slot.style = input.readByte();
						slot.defaultStyle = input.readByte();
						slot.title = input.readUTF();
						slot.subtitle = input.readUTF();
						short subCount = input.readByte();

						// The shared slots vector is cleared before each slot's sub-values are
						// added.
						slot.room.gameState.slots.removeAllElements();
						for (short i = 0; i < subCount; i++) {
							Byte value = new Byte(input.readByte());
							slot.room.gameState.slots.addElement(value);
						}

						slot.minValue = input.readInt();
						slot.maxValue = input.readInt();
						slot.count = input.readInt();

						slot.itemInfos = new ItemInfo[slot.count];
						for (int j = 0; j < slot.count; j++) {
							slot.itemInfos[j] = new ItemInfo(slot.room);

							// The leading short of each item is read and dropped so the fields
							// after it line up.
							input.readShort();
							slot.itemInfos[j].label = input.readUTF();
							slot.itemInfos[j].enabled = input.readByte() == 1;
							slot.itemInfos[j].refId = input.readInt();
							slot.itemInfos[j].id = input.readInt();
							slot.itemInfos[j].flags = input.readInt();
						}
					}

					// With more than one slot, the user picks from a list behind okCommand, which
					// is created once and reused; otherwise the first slot loads at once.
					if (count > 1) {
						if (okCommand == null) {
							okCommand = controller.createCommand(504, this);
						}
						controller.setBusy(false);
						listSlots();
						controller.register(okCommand);
					} else {
						beginLoad((byte) 0);
					}
					break;
				}
				case 9: {
					SlotEntry pending = new SlotEntry(this, -1, true);
					pending.read(input);

					short index = pending.index;
					// An index outside the current slot's entries goes to the base handler instead
					// of being stored.
					if (index < 0 || index >= currentSlot.slotEntries.length) {
						super.onMessage(record, messageType, data);
						break;
					}

					currentSlot.slotEntries[index] = pending;
					currentSlot.slotStates[index] = 2;

					// In mode 1, the reply is shown only when it is the entry under the cursor;
					// mode 0 shows a notice and selects whichever entry arrived.
					if (mode == 1) {
						if (index == currentSlot.cursor) {
							pendingMessage = null;
							lastResult = selectSlot(pending.index, true);
							if (screenState == 1 || screenState == 4) {
								gameState.flags = 1;
								showPrompt(true);
							} else {
								controller.refresh();
							}
						}
					} else if (mode == 0) {
						controller.showNotice(503);
						showPrompt(true);
						selectSlot(index, true);
					}
					break;
				}
				default: break;
			}
		} catch (Exception e) {
			// A reply that cannot be read fails like a bad reply from the connection.
			onError(record, (byte) -2, e.toString());
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Initializer.handle gets the first chance. A failed type 6 request returns its still-queued
	 * indexes to 0 so that selectSlot will ask again. A failed type 21 request clears busy and
	 * shows a message.
	 */
	public final void onError(Message record, byte tag, String value) {
		if (Initializer.handle(tag, record, this)) {
			return;
		} else if (record.getType() == 6) {
			NetMessage request = (NetMessage) record;
			// This covers startIndex through startIndex + count - 1; start 6 with count 5 resets 6
			// to 10.
			for (int pos = request.startIndex; pos < request.startIndex + request.count; pos++) {
				if (currentSlot.slotStates[pos] == 1) {
					currentSlot.slotStates[pos] = 0;
				}
			}
			super.onError(record, tag, value);
		} else if (record.getType() == 21) {
			controller.setBusy(false);
			String msg = Initializer.messageFor(tag, value);
			controller.showMessage(null, msg, 4);
		}
	}

	public final void onComplete(Message record) {
		// The test amounts to type 6; only a request with a negative start index reaches the base
		// handler, and other completions are ignored.
		if (record.getType() != 21 && record.getType() == 6) {
			NetMessage request = (NetMessage) record;
			short start = request.startIndex;
			if (start < 0) {
				super.onComplete(record);
			}
		}
	}

	/**
	 * Makes the chosen slot current, marks loading in gameState, saves its lists, clears the
	 * engine cache, sizes the per-entry arrays to the slot's count, then loads all (mode 0) or
	 * requests the entries (mode 1).
	 */
	public final void beginLoad(byte screenIndex) {
		clearView(true);
		controller.showNotice(100);

		if (sessionId > 0 && messages != null) {
			controller.showMessages(null, messages, 0);
		}

		gameState.flags = 1;
		gameState.savedActiveList = gameState.activeList;
		gameState.savedPendingList = gameState.pendingList;

		((Engine) controller).clearCache();

		currentSlot = slots[screenIndex];
		// Clearing slots makes indexOf select within this slot from now on.
		slots = null;

		SlotState s = currentSlot;
		s.pendingCount = 0;
		// Counts the items with a refId; buildEntries sizes its array by this.
		for (int x = 0; x < s.room.currentSlot.count; x++) {
			ItemInfo item = s.room.currentSlot.itemInfos[x];
			if (item.refId != -1) {
				s.pendingCount++;
			}
		}

		s.slotEntries = new SlotEntry[s.room.currentSlot.count];

		s.cursor = 0;

		s.slotStates = new byte[s.room.currentSlot.count];

		if (mode == 0) {
			loadAll();
		} else if (mode == 1) {
			// Slot 0 is requested first with priority. For 12 entries, the requests cover 0, 1-5,
			// 6-10 and 11-11.
			queueRange(0, 0, true);
			// request the remaining slots in blocks of up to five
			int end;
			for (int i = 1; i < currentSlot.slotStates.length; i = end + 1) {
				end = i + 4;
				if (end > currentSlot.slotStates.length - 1) {
					end = currentSlot.slotStates.length - 1;
				}
				queueRange(i, end, false);
			}
		}
	}

	/**
	 * Builds one NetMessage for the inclusive range start to end, marks those indexes queued,
	 * records it as pendingMessage and submits it. Priority also shows a status text and uses
	 * delay 50 instead of 10.
	 */
	private void queueRange(int start, int end, boolean priority) {
		NetMessage command = new NetMessage();
		command.opcode = 100;
		command.version = ServerParams.protocolVersion;
		if (AppSettings.enableAnimation) {
			// Level 7 when animation is enabled, otherwise 3.
			command.level = 7;
		} else {
			command.level = 3;
		}
		pendingCommands.addElement(command);

		if (mode == 0) {
			command.flagBits |= 8;
		}

		if (priority) {
			if (mode == 1) {
				controller.show(this, StringTable.get(141));
			} else {
				controller.show(this, StringTable.get(143));
			}
		}

		for (int i = start; i <= end; i++) {
			currentSlot.slotStates[i] = 1;
		}

		int group = originX;
		int area = originY;
		byte defaultStyle = Defaults.defaultStyle;
		byte style = currentSlot.style;
		// The range is inclusive: start 6 with end 10 gives count 5.
		short span = (short) (end - start + 1);
		short first = (short) (start);

		command.setArea(group, area, defaultStyle);
		command.flagBits |= 1;
		command.channel = 2;
		command.kind = style;
		command.startIndex = first;
		command.count = span;

		// Only the latest command is kept here, so clearPendingRange resets only its range.
		pendingMessage = command;

		int delay = priority ? 50 : 10;
		((Engine) controller).getScheduler().submit(command, this, delay);
	}

	/**
	 * Returns the latest command's still-queued indexes to 0 before the base class clears it.
	 */
	public final boolean clearPendingRange() {
		if (pendingMessage != null) {
			for (int i = pendingMessage.startIndex;
			     i < pendingMessage.startIndex + pendingMessage.count; i++) {
				if (currentSlot.slotStates[i] == 1) {
					currentSlot.slotStates[i] = 0;
				}
			}
		}
		return super.clearPendingRange();
	}

	public final void showPrompt(boolean asLoad) {
		GameContext engine = controller;
		engine.setBusy(false);

		String message;
		// Pending text from the engine wins and sets subState 0; otherwise the load or cancel
		// command is offered.
		if ((message = ((Engine) controller).getPendingText()) != null) {
			subState = 0;
			engine.showText(message, this);
		} else if (asLoad) {
			engine.register(loadCommand);
		} else {
			engine.register(cancelCommand);
		}
	}

	public final void reset(boolean full) {
		// Cancels every submitted command, then drops the current slot, cache, commands and
		// messages, so the next start rebuilds them.
		Enumeration en = pendingCommands.elements();
		while (en.hasMoreElements()) {
			BinaryRecord cmd = (BinaryRecord) en.nextElement();
			((Engine) controller).getScheduler().cancel(cmd);
		}
		pendingCommands.removeAllElements();

		onHidden(true);
		gameState.flags = 0;
		currentSlot = null;

		cache = null;
		cancelCommand = null;
		retryCommand = null;
		okCommand = null;
		helpCommand = null;

		messages = null;
	}

	public final void onHidden(boolean isDialog) {
		super.onHidden(isDialog);
		if (isDialog) {
			cache = null;
		}
	}

	public final int move(boolean forward, boolean paging) {
		int direction = forward ? 1 : -1;
		// Moves the cursor by one through selectSlot, which requests an entry not yet asked for;
		// an index out of range returns -1.
		return selectSlot((short) (currentSlot.cursor + direction), false);
	}

	public final void onCancelled() {
		subState = 2;
		controller.showText(StringTable.get(67), this);
	}

	public final int nextPage() {
		currentEntry = mainSlot;
		return advance(1);
	}

	public final void showRetry() {
		if (retryCommand == null) {
			retryCommand = controller.createCommand(502, this);
		}
		controller.register(retryCommand);
	}

	public final void loadAll() {
		// The cancel command and cache are created together on the first call and then kept.
		if (cancelCommand == null) {
			cancelCommand = controller.createCommand(503, this);
			if (cache == null) {
				cache = new Hashtable();
			}
		}
		buildEntries();
		showPrompt(false);
	}

	/**
	 * Keeps the items with a refId, in order, recording each one's position in itemInfos; refIds
	 * [5, -1, 7] give entries for index 0 (value 5) and index 2 (value 7).
	 */
	private void buildEntries() {
		entries = new SelectionState[currentSlot.pendingCount];
		ItemInfo[] itemInfos;
		if ((itemInfos = currentSlot.itemInfos) != null) {
			int index = 0;
			for (int id = 0; id < itemInfos.length; id++) {
				if (itemInfos[id] == null) {
					continue;
				}
				if (itemInfos[id].refId == -1) {
					continue;
				}

				entries[index] = new SelectionState();
				entries[index].index = id;
				entries[index].label = itemInfos[id].label;
				entries[index].selectable = itemInfos[id].enabled;
				entries[index].value = itemInfos[id].refId;

				index++;
			}
		}
	}

	/**
	 * Returns -1 when the index is out of range, or is still queued in mode 1 (status text 91).
	 * Returns 1 when it is still queued in mode 0, and 0 once the entry is shown. A state 0 index
	 * is queued first, so it reads 1 afterwards.
	 */
	public final int selectSlot(short slotIndex, boolean priority) {
		int result = -1;
		byte stateCheck = 0;

		SlotState s = currentSlot;
		if (s.slotStates != null && slotIndex >= 0 && slotIndex < s.slotStates.length) {
			stateCheck = s.slotStates[slotIndex];
			if (stateCheck == 0) {
				queueRange(slotIndex, slotIndex, priority);
				stateCheck = s.slotStates[slotIndex];
			}
		}

		if (stateCheck == 1) {
			if (mode == 1) {
				status = StringTable.get(91);
			} else {
				result = 1;
			}
		} else if (stateCheck == 2) {
			currentSlot.cursor = slotIndex;
			active = true;
			status = null;
			result = 0;
			suppressed = false;

			showEntry(s.slotEntries[slotIndex]);
			loadCommand.reset();
		}
		return result;
	}

	public final boolean hasNext() {
		// The last index is count - 1.
		if (currentSlot.cursor < currentSlot.count - 1) {
			return true;
		}
		return false;
	}

	public final boolean hasPrevious() {
		if (currentSlot.cursor > 0) {
			return true;
		}
		return false;
	}

	public final String currentName() {
		ItemInfo s = currentSlot.itemInfos[currentSlot.cursor];
		return s.label;
	}

	public final boolean hasSlot() {
		if (mainSlot.index > -1) {
			return true;
		}
		return false;
	}

	public final int currentFlags() {
		ItemInfo s = currentSlot.itemInfos[currentSlot.cursor];
		return s.flags;
	}

	public final int currentId() {
		ItemInfo s = currentSlot.itemInfos[currentSlot.cursor];
		return s.id;
	}

	public final void onStart() {
		// subState 0 shows the prompt again, 2 resets and schedules 100, and 1 falls through to
		// the base handling.
		switch (subState) {
			case 0: {
				if (mode == 0) {
					showPrompt(false);
				} else {
					showPrompt(true);
				}
				break;
			}
			case 2: {
				reset(true);
				controller.schedule(100);
				break;
			}
			case 1: {
			}
			default: {
				super.onStart();
				break;
			}
		}
	}

	public final void onStop() {
		// subState 0 resets and schedules 100, 1 defers to the base class, and 2 opens the map
		// screen.
		switch (subState) {
			case 0: {
				reset(true);
				controller.schedule(100);
				break;
			}
			case 1: {
				super.onStop();
				break;
			}
			case 2: {
				((Engine) controller).showScreen(Screens.MAP);
				break;
			}
		}
	}

	public final void startWith(DisplayItem[] items, int index) {
		startIndex = index;
		this.items = items;

		// screenState 2 with schedule 500, then the layout is redone for the given items.
		screenState = 2;
		controller.schedule(500);

		refreshLayout();
	}

	// What the lists and the reader ask of the room

	// The slots as the entries of the list the OK command opens, the first one current
	private void listSlots() {
		entries = new SelectionState[slots.length];
		for (int i = 0; i < slots.length; i++) {
			entries[i] = new SelectionState();
			// A slot's list index, its value and its own index are all its position.
			entries[i].index = entries[i].value = slots[i].index = i;
			entries[i].label = slots[i].title;
		}
		currentSlot = slots[0];
	}

	// The list index of the entry labelled text, or -1; select loads that slot (before one is
	// chosen) or shows that entry
	public final int indexOf(String text, boolean select) {
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].label.equals(text)) {
				// Before a slot is chosen, a match loads that slot; afterwards, it selects that
				// entry.
				if (select && slots != null) {
					beginLoad((byte) entries[i].index);
				} else if (select) {
					selectSlot((short) entries[i].index, true);
				}
				return i;
			}
		}
		return -1;
	}

	public final void select(String text, int index) {
		status = text;
		// Any non-zero index marks the view active.
		active = index != 0;
	}

	public final void requestMode(byte mode) {
		pendingMode = mode;
	}

	public final int restart() {
		return selectSlot((short) 0, false);
	}

	// The reader's view of the entry: each toggle flips and the reader rereads the entry
	public boolean zoomed;
	public boolean translated;

	public final void toggleZoom() {
		zoomed = !zoomed;
		refreshLayout();
	}

	public final void toggleTranslation() {
		translated = !translated;
		refreshLayout();
	}

	// True when an answer was awaited
	public final boolean submitAnswer() {
		return answering;
	}

	// The shown entry's text (its payload)
	public final String getPageText() {
		try {
			// Reads the payload as UTF-8; an unsupported encoding gives null.
			return new String(currentEntry.payload, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
