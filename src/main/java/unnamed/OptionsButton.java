package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu item that shows an options icon, with visual feedback
 * for pressed and released states.
 */
public final class OptionsButton extends MenuItem {

	/** Margin between icon and borders */
	private static final int margin = 4 * ScreenMetrics.referenceWidth / 100;

	/** Menu icons */
	private static final Image optionsIcon = ImageLoader.load("/i/general/options.png", true);
	private static final Image optionsFocusedIcon = ImageLoader.load("/i/general/options_focused.png", true);
	/**
	 * Icon size comes from the normal icon; the focused icon is drawn in the same box.
	 */
	private static final int iconWidth  = optionsIcon.getWidth();
	private static final int iconHeight = optionsIcon.getHeight();

	/** Sprite that displays the menu icon */
	private Sprite iconSprite = null;


	/** Current state */
	private boolean pressed = false;

	/** Touchscreen error margin */
	private static int touchSlop = 10 * ScreenMetrics.referenceWidth / 100;


	/** Hides the icon when there is no content */
	private boolean compact = false;

	public OptionsButton(Menu owner, int id, Image icon, String desc, int tag) {
		super(owner, id, icon, desc, tag);
		layoutIcon();
	}


	/**
	 * Creates a new option menu item
	 * using an existing menu item as content holder
	 * @param owner menu that owns the button
	 * @param id ID of the menu item
	 * @param actual menu item holding the icon, text, etc.
	 * @param carrySpace not used
	 */
	public OptionsButton(Menu owner, int id, MenuItem actual, boolean carrySpace) {
		// Takes icon, text and other content from the given item, then sets owner and id.
		actual.copyTo(this);
		layoutIcon();
		this.owner = owner;
		this.id = (short) id;
		compact = true;
	}

	/**
	 * Creates a new option menu item.
	 * @param owner menu that owns the button
	 * @param id ID of the menu item
	 * @param carrySpace compact mode
	 */
	public OptionsButton(Menu owner, int id, boolean carrySpace) {
		super(owner, id);
		layoutIcon();
		compact = carrySpace;
	}


	/**
	 * Adds the icon to the button
	 */
	private void layoutIcon() {
		invalidate(true);
		this.align = 2;
		// Create the icon
		int iconPosition = ServerParams.enabled ? (width - iconWidth - margin) : margin;
		// Vertically centred. Example: height 40 and icon height 24 place it 8 pixels below top.
		iconSprite = new Sprite(iconPosition, top + ((height - iconHeight) >> 1),
								  88, optionsIcon, optionsFocusedIcon);
		// Text starts after the icon plus a 4% gap.
		textIndent = iconWidth + 4 * ScreenMetrics.referenceWidth / 100;
		invalidate(true);
	}

	/** Verify whether the pointer was over this object */
	public final boolean containsPoint(int x, int y) {
		// A compact button reacts only when it has content.
		if (!compact || content != null) {
			Bounds bounds = iconSprite;
			int dy = y - top;
			// touchSlop enlarges the hit area on every side. Example: 24 pixels for size 240.
			if (x > bounds.left - touchSlop && x < bounds.right + touchSlop
					&& dy > bounds.top - touchSlop && dy < bounds.bottom + touchSlop) {
				return true;
			}
		}
		return false;
	}

	/** Visual feedback for pointer press */
	public final void press() {
		pressed = true;
	}

	/** Visual feedback for pointer release */
	public final void release() {
		pressed = false;
	}

	/** Draws the button, including the options icon */
	protected final void paintButton(Graphics g, int lines, boolean focused) {
		// The base button is drawn unfocused while pressed, so the fill below is the only
		// highlight.
		super.paintButton(g, lines, (focused && !pressed));
		if (!compact || (content != null)) {
			// Visual feedback for pressed state
			if (focused && pressed) {
				g.setColor(focusColor);
				g.fillRect(iconSprite.left, iconSprite.top, iconSprite.width, iconSprite.height);
			}
			// Draw the icon
			iconSprite.paint(g, focused && pressed);
		}
	}
}
