package unnamed;

/**
 * The screens' view of the canvas: repaints, the scroll bar flag, a marker placed at the touched
 * row, and the text direction.
 */
public final class OverlayView {
	public boolean dirty;
	public boolean scrollBarVisible;
	public boolean rightToLeft;
	private MainCanvas canvas;
	private int x;
	private int y;

	OverlayView(MainCanvas canvas) {
		this.canvas = canvas;
		rightToLeft = ServerParams.enabled;
	}

	public final void update() {
		dirty = false;
		canvas.requestRepaint();
	}

	public final void update(int x, int y, int w, int h) {
		canvas.invalidateRect(x, y, w, h);
	}

	public final void repaint() {
		update();
	}

	public final void repaint(int x, int y, int w, int h) {
		update(x, y, w, h);
	}

	// Side of the marker
	public final int getWidth() {
		return ServerParams.maxBufferSize;
	}

	public final void scrollTo(int x, int y) {
		this.x = x;
		this.y = y;
		dirty = true;
	}

	public final boolean isBusy() {
		return canvas.active;
	}

	// Shows or hides the soft-key hint of the canvas' selected item
	public final void setCommand(boolean on) {
		canvas.setCursorState(on);
	}

	public final void cancel() {
		dirty = false;
		scrollBarVisible = false;
		canvas.requestRepaint();
	}
}
