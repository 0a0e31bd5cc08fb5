/*
 * Lists the room model's entries as image menu items under a framed title. In mode 0 it adds four
 * option items, and keys '1' and '2' act as shortcuts to two of them. Selections are routed to the
 * model: entries go through onItemSelected(ItemSelection) and options through
 * onItemSelected(Item), so the outcome depends on the model's mode. Back cancels through the model
 * in mode 0 and goes to the superclass otherwise. onActivate sets the title, header height and
 * font before refresh, because refresh and paintFrame use them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Menu {
	private MenuItem[] items;

	private RoomScreen model;
	private Item[] options;
	private boolean hasTouchInput;
	private TextFont font;
	private char[] title;

	public MenuScreen(int id, Content content) {
		super(id, null, 1);
		this.hasTouchInput = this.engine
				.supportsTouch();
		this.model = ((RoomScreen) content);
	}

	protected final void onActivate() {
		super.onActivate();
		clearItems();
		super.setTitle(StringTable.get(173));
		this.font = ServerParams.quinaryBuffer;
		// The header height is one text line plus a margin above and below, plus 1 for the
		// separator drawn in paintFrame; for example, a line height of 14 and a margin of 3 give
		// 21.
		relayout(viewWidth, this.font.lineHeight + (Screen.margin << 1) + 1);
		this.title = StringTable.getChars(318);
		refresh();
	}

	protected final void layoutContent() {
		selectItemById(this.model.currentSlot.index, false);
	}

	public final void refresh() {
		MenuScreen screen = this;
		int itemWidth = getContentWidth(false);
		// The item array is rebuilt from the model's entries on every refresh.
		int count = screen.model.entries.length;
		screen.items = new MenuItem[count];
		for (int k = 0; k < count; k++) {
			SelectionState entry = screen.model.entries[k];
			RoomScreen room = screen.model;
			// External entries take their image from the engine's image cache, all others from
			// the controller's loadIcon.
			screen.items[k] = new MenuItem(itemWidth,
					(entry.external) ? room.engine
							.getImage(entry.imageIndex) : room.engine
							.loadIcon(entry.imageIndex, room.cache,
									true), null, entry.label,
					entry.value, 0);
		}
		screen.addItems(screen.items);
		updateLayout();
		// Mode 1 sets soft keys 6 and clears loading, and mode 0 builds the options; other modes
		// do neither.
		if (this.model.mode == 1) {
			setSoftKeys(6);
			loading = false;
		} else if (this.model.mode == 0) {
			this.options = new Item[4];
			this.options[0] = new Item((short) 464);
			if (this.hasTouchInput) {
				this.options[1] = new Item((short) 511);
				this.options[2] = new Item((short) 437);
			} else {
				this.options[1] = new Item((short) 512);
				this.options[2] = new Item((short) 438);
			}
			this.options[3] = new Item((short) 443);
			addItem(this.options[0]);
			addItem(this.options[1]);
			addItem(this.options[2]);
			addItem(this.options[3]);
			setSoftKeys(0);
		}
	}

	protected final void onItemSelected(ItemSelection event) {
		// In mode 1, text the model does not know selects nothing (null, 0), and known text goes
		// back. In mode 0, index 0 opens the prompt, and anything else sets pendingMode on the
		// model cast to EditableRoomScreen.
		if (this.model.mode == 1) {
			if (this.model.indexOf(event.text, true) == -1)
				this.model.select((String) null, 0);
			else
				onBack();
		} else if (this.model.mode == 0) {
			if (this.model.indexOf(event.text, true) == 0) {
				this.model.showPrompt(true);
			} else {
				((EditableRoomScreen) this.model).pendingMode = 1;
			}
		}
	}

	protected final void onBack() {
		if (this.model.mode == 0) {
			this.model.onCancelled();
		} else {
			super.onBack();
		}
	}

	public final void onItemSelected(Item item) {
		int i = -1;
		// The loop finds the option's position; an item that is not an option keeps i at -1 and
		// goes to the superclass.
		for (int j = 0; j < 4; j++) {
			if (item == this.options[j]) {
				i = j;
				break;
			}
		}
		if (i >= 0)
			switch (i) {
			case 0:
			// Option 0 acts as if the highlighted menu entry had been chosen.
			default:
				onItemSelected(getSelected());
				break;
			case 1:
				this.model.requestMode((byte) -1);
				break;
			case 2:
				this.model.showRetry();
				break;
			case 3:
				this.model.onCancelled();
			}
		else
			super.onItemSelected(item);
	}

	public final void keyPressed(int eventType, int keyCode) {
		int handled = 0;
		// Only event type 1 in mode 0 is checked for the shortcuts.
		if (eventType == 1 && this.model.mode == 0)
			switch (keyCode) {
			// Keys '1' and '2' are shortcuts for options 1 and 2, used only in mode 0, which builds
			// the options, and while those options are enabled. Otherwise the key goes on to the
			// superclass.
			case 49: {
				if (this.options[1].enabled) {
					this.model.requestMode((byte) -1);
					handled = 1;
				}
				break;
			}
			case 50: {
				if (this.options[2].enabled) {
					this.model.showRetry();
					handled = 1;
				}
				break;
			}
			}
		if (handled == 0)
			super.keyPressed(eventType, keyCode);
	}

	public final void onHide() {
		super.onHide();
		// The items are dropped while hidden and rebuilt by the next refresh.
		this.items = null;
	}

	protected final void paintFrame(Graphics graphics) {
		graphics.setClip(0, 0, this.width, this.height);
		graphics.drawLine(0, 0, this.width, 0);
		// The title's top sits below the 1-pixel line plus the margin, which matches the header
		// height set in onActivate.
		int y = 0 + (1 + Screen.margin);
		int x = this.width >> 1;
		this.font.drawText(this.title, graphics, x, y, Graphics.HCENTER | Graphics.TOP);
	}
}
