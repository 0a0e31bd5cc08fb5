package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A menu row of a Menu: id, icon and text.
 */
public class MenuItem extends Item {
	public Menu owner;

	public MenuItem() {
		super(0, null);
	}

	public MenuItem(Menu owner, int id) {
		this(owner, id, null, null, 0);
	}

	public MenuItem(Menu owner, int id, Image icon, String text, int tag) {
		super(id, text);
		this.owner = owner;
		this.icon = icon;
		this.code = (short) tag;
	}

	// A row of the given width: icon, focused icon, text and id
	public MenuItem(int width, Image icon, Image focusIcon, String text, int id, int flags) {
		this(null, id, icon, text, 0);
		this.flags = flags;
		layout(width, false);
	}

	public final void copyTo(MenuItem to) {
		to.icon = icon;
		to.text = to.label = text;
		to.code = code;
	}
}
