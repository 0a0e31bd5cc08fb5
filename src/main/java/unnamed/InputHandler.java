package unnamed;

/**
 * Inline keypad text entry for the focused editor row: multi-tap through the TextEntryMapper,
 * with the text kept until the screen takes it. Mode 1 types letters, 2 digits.
 */
public final class InputHandler {
	boolean active;
	boolean textActive;
	boolean pendingEdit;
	int keyKind;
	private MainCanvas canvas;
	private TextEntryMapper mapper;
	private EditorItem editor;
	private StringBuffer text;
	private int mode = 1;
	private int lastKey;
	private int presses;

	InputHandler(MainCanvas canvas) {
		this.canvas = canvas;
	}

	final void process(TextEntryMapper source, TextEntryMapper settings, Buffer font) {
		mapper = source != null ? source : settings;
	}

	final void setMode(int mode) {
		this.mode = mode;
	}

	final void setText(String s) {
		text = new StringBuffer(s == null ? "" : s);
		pendingEdit = true;
		canvas.requestRepaint();
	}

	final String currentText() {
		return text == null ? null : text.toString();
	}

	final void setPendingEdit(EditorItem item, int x, int y) {
		editor = item;
		text = new StringBuffer(item.getText());
		pendingEdit = true;
		active = textActive = mapper != null;
		keyKind = mode;
	}

	final void setPendingEdit(boolean on) {
		pendingEdit = on;
	}

	final String takeEditText(boolean keep) {
		String s = currentText();
		if (!keep) pendingEdit = false;
		return s;
	}

	final void reset() {
		flush();
		editor = null;
		text = null;
		active = textActive = pendingEdit = false;
	}

	// Ends the multi-tap run of the last key
	final void flush() {
		lastKey = 0;
		presses = 0;
	}

	final boolean isKeyHeld(int key) {
		return lastKey != 0 && presses >= key;
	}

	// True when key types a character
	final boolean hasCode(int key, int mode) {
		return active && mapper != null && key != 0 && (mapper.charFlags(key, 0, this.mode == 2) & (1 << 27)) == 0;
	}

	final boolean hasPendingCode() {
		return lastKey != 0;
	}

	// The key when text entry takes it, else 0
	final int consume(int key) {
		return active && text != null && (key == lastKey || hasCode(key & 0xffff, 0) || (text.length() > 0 && (key == 0x10000 || key == 0x30000))) ? key : 0;
	}

	// One step of key: types or cycles its character, 0x10000 deletes one; -1 ends the step
	final int read(int key) {
		if (key == 0x10000 || key == 0x30000) {
			clear();
			return -1;
		}
		int k = key & 0xffff;
		if (k != lastKey) flush();
		else if (text.length() > 0) text.setLength(text.length() - 1);
		int c = mapper.charFlags(k, presses++, mode == 2);
		lastKey = k;
		if ((c & (1 << 27)) == 0) text.append((char) (c & 0xffff));
		pendingEdit = true;
		canvas.requestRepaint();
		return -1;
	}

	// Deletes the last character
	final void clear() {
		flush();
		if (text != null && text.length() > 0) text.setLength(text.length() - 1);
		pendingEdit = true;
	}

	final void clearAll() {
		flush();
		if (text != null) text.setLength(0);
		pendingEdit = true;
	}

	final boolean pressUp(int action) {
		return false;
	}

	final boolean pressDown(int action) {
		return false;
	}
}
