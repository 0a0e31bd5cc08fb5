package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Menu's button row: an icon beside a label, padded, at least a minimum width.
 */
public final class CommandButton extends Command {
	private final Menu owner;
	private int minWidth;
	private int iconPos;

	public CommandButton(Menu owner, int id) {
		super(id);
		this.owner = owner;
	}

	public final void setPadding(int top, int right, int bottom, int left) {
		topPad = (byte) (top * Bundle.margin);
		bottomPad = (byte) (bottom * Bundle.margin);
	}

	// Count units of the margin, or pixels with pixels set
	public final void setMinWidth(int n, boolean units) {
		minWidth = units ? n * Bundle.margin : n;
	}

	public final void setIcon(Image img, boolean relayout) {
		icon = img;
	}

	// The label is text textId; pos is where the icon goes (0 left, 2 right)
	public final void setAction(int textId, int pos, int code) {
		setLabel(StringTable.get(textId), pos, code);
	}

	public final void setLabel(String s, int pos, int code) {
		setText(s);
		iconPos = pos;
		this.code = (short) code;
		wrapped = null;
		// A shown row takes the new label's height
		if (linked && width > 0) {
			layout(width, false);
			owner.relayout();
		}
	}

	public final int preferredWidth() {
		int w = ServerParams.quinaryBuffer.width(text.toCharArray()) + (icon == null ? 0 : icon.getWidth() + Bundle.margin) + 2 * Bundle.margin;
		return w < minWidth ? minWidth : w;
	}

	public final void setWidth(int w, int h) {
		minWidth = w;
	}

	public final void paint(Graphics g, int h, boolean selected) {
		selected |= this == focused;
		if (selected) {
			g.setColor(Colors.highlight);
			g.fillRect(left, 0, width, h);
		}
		int x = left + (width - preferredWidth()) / 2 + Bundle.margin;
		if (icon != null && iconPos != 2) {
			g.drawImage(icon, x, h / 2, Graphics.VCENTER | Graphics.LEFT);
			x += icon.getWidth() + Bundle.margin;
		}
		g.setColor(selected ? Colors.highlightText : Colors.text);
		ServerParams.quinaryBuffer.drawText(text.toCharArray(), g, x, (h - ServerParams.quinaryBuffer.height) / 2, Graphics.TOP | Graphics.LEFT);
		if (icon != null && iconPos == 2) g.drawImage(icon, x + ServerParams.quinaryBuffer.width(text.toCharArray()) + Bundle.margin, h / 2, Graphics.VCENTER | Graphics.LEFT);
		owner.drawFrame(g, selected ? 2 : 1, left, 0, width - 1, h - 1);
	}
}
