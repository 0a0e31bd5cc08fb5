package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Both a soft-key/menu command (label, position, code, icon) and an ItemList row (linked list,
 * geometry, flags). Row flags: 1 hidden, 4 no move stop, 8 ends the page, 16 never grows,
 * 64 never activated, 256 never hit. Kind -2 opens a sub-menu, kind 0 is a plain label, kind 3
 * an editor.
 */
public class Item {
	// command
	public short code;
	public int position;
	public String label;
	public Image icon;
	public char[] image;
	public char[] lines;
	public boolean visible = true;
	public boolean enabled = true;
	// the menu group the other versions' map sets
	public int layout;
	public int alignment;
	// shared
	public String text;
	public byte kind;
	public int flags;
	// row
	public short id;
	public byte type;
	public short index;
	public Item next;
	public Item prev;
	public boolean linked;
	public int left;
	public int width;
	public short itemTop;
	public short itemBottom;
	public int weight;
	public int stretchedHeight;
	public byte topPad;
	public byte bottomPad;
	protected LineIterator wrapped;

	public Item(short textId, int position, int code) {
		this(StringTable.get(textId), position, code);
	}

	public Item(short textId) {
		this(textId, 1);
	}

	public Item(String label) {
		this(label, 1);
	}

	public Item(short textId, int position) {
		this(textId, position, 0);
	}

	public Item(String label, int position) {
		this(label, position, 0);
	}

	public Item(String label, int position, int code) {
		this.label = label;
		this.text = label;
		this.position = position;
		this.code = (short) code;
	}

	// A list row showing text
	public Item(int id, String text) {
		this.id = (short) id;
		this.text = text;
		this.kind = 1;
		this.topPad = this.bottomPad = 2;
	}

	// A new text is wrapped anew where it shows
	public void setText(String s) {
		label = text = s;
		lines = null;
	}

	public final boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	// Row height, with its top padding when withPad is set
	public final int measure(boolean withPad) {
		return weight + (withPad ? topPad : 0);
	}

	// Wraps the text to w pixels and sets the row height from it
	public void layout(int w, boolean again) {
		Buffer font = ServerParams.quinaryBuffer;
		width = w;
		wrapped = Arrows.wrap(text, font, 4, w - 4);
		weight = stretchedHeight = wrapped.lineCount * font.lineHeight + 4;
	}

	// The row a Menu being painted has chosen: it shows like a touched one, so the keys' choice shows
	static Item focused;

	public void paint(Graphics g, int h, boolean selected) {
		if (wrapped == null) layout(width, false);
		selected |= this == focused;
		if (selected) {
			g.setColor(Colors.highlight);
			g.fillRect(left, 0, width, h);
		}
		g.setColor(selected ? Colors.highlightText : Colors.text);
		int y = 2;
		wrapped.first();
		while (wrapped.draw(g, ServerParams.quinaryBuffer, left + 2, y, Graphics.TOP | Graphics.LEFT) >= 0) y += ServerParams.quinaryBuffer.lineHeight;
	}

	public boolean checked;
	public byte slot;
	public byte mode;
}
