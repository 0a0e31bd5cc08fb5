package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An item of a kind with no class of its own: its DisplayItem fields only.
 */
public final class LinkElement extends DisplayItem {
	public LinkElement(byte kind) {
		super(kind);
	}

	public final Image getIcon(boolean unused) {
		return null;
	}

	public final String buildText(boolean shallow) {
		return title;
	}

	public final boolean isSameAs(DisplayItem other) {
		return other.kind == kind && title.equals(other.title) && description.equals(other.description);
	}

	public final DisplayItem copy() {
		return copyInto(new LinkElement(kind));
	}
}
