package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A logical screen shown by MainCanvas (its gameScreen): size, key dispatch, pointer hooks and
 * the controls the canvas binds to it. Keys: 0x10000 up, 0x30000 down, 0x20000 left,
 * 0x40000 right, 0x50000 select; action 1 is a press, 2 a release.
 */
public abstract class BaseScreen extends Bundle {
	// Height above the soft-key bar of the last screen sized
	static int canvasHeight;
	static int foreground = Colors.text;
	static int foregroundColor = Colors.text;
	static int borderColor = 9410199;
	static int focusBorderColor = 2833217;
	static int noColor = -1;

	// The controller, as the other versions' screens name it
	public static GameContext engine;
	public static GameContext controller;
	public int id;
	public String title;
	public MainCanvas mainCanvas;
	public int height;
	public int viewWidth;
	public int viewHeight;
	public int viewTop;
	public int viewBottom;
	public int areaTop;
	public int areaWidth;
	public int areaHeight;
	public int maxY;
	public int keyKind;
	public int touchMode = 1;
	public String pendingText;
	public int textIndex;
	// -1 not bound to the canvas, 1 bound
	protected int screenState = -1;
	protected boolean shown;
	CommandSink commands;
	CommandSink eventSink;
	CommandSink keyRepeat;
	CommandSink dispatcher;
	InputHandler keyState;
	OverlayView screen;
	OverlayView host;

	public BaseScreen(int id, String title) {
		this.id = id;
		this.title = title;
		mainCanvas = MainCanvas.instance;
		width = areaWidth = mainCanvas.width;
		height = mainCanvas.height;
		screen = host = mainCanvas.overlay;
		keyState = mainCanvas.inputHandler;
	}

	// viewWidth and viewHeight stay 0 until the canvas sizes the screen
	private void applySize(int w, int h) {
		int bar = mainCanvas.menuView != null ? mainCanvas.menuView.viewHeight() : 0;
		width = viewWidth = areaWidth = w;
		height = viewHeight = h;
		viewBottom = maxY = areaHeight = canvasHeight = h - bar;
	}

	public final void resize(int w, int h) {
		setSize(w, h);
	}

	protected void setSize(int w, int h) {
		applySize(w, h);
		sizeChanged(w, h);
	}

	protected void sizeChanged(int w, int h) {
	}

	// Rewraps at the full width below the current top
	public void relayout(boolean full, boolean repaint) {
		relayout(viewWidth, viewTop);
		if (repaint) repaintArea(0, 0, width, height);
	}

	protected void relayout(int wrapWidth, int top) {
		areaWidth = wrapWidth;
		scrollTo(top);
	}

	// Moves the top of the content area to top
	public void scrollTo(int top) {
		viewTop = areaTop = top;
		areaHeight = viewBottom - top;
	}

	// The sink repeats keys and arrow presses to the screen the canvas now shows
	final void bindControls(CommandSink sink, InputHandler input, OverlayView overlay) {
		commands = eventSink = keyRepeat = dispatcher = sink;
		sink.bind(this);
		keyState = input;
		screen = host = overlay;
		screenState = 1;
		shown = true;
	}

	public final void repaintArea(int x, int y, int w, int h) {
		mainCanvas.invalidateRect(x, y, w, h);
	}

	public final void paintScreen(Graphics g) {
		paint(g);
	}

	public abstract void paint(Graphics g);

	protected void paintBackground(Graphics g) {
		g.setColor(Colors.background);
		g.fillRect(0, 0, width, height);
		if (mainCanvas.backgroundImage != null) {
			g.drawImage(mainCanvas.backgroundImage, width >> 1, 0, Graphics.TOP | Graphics.HCENTER);
			if (mainCanvas.shadeImages != null && mainCanvas.shadeImages[2] != null) g.drawImage(mainCanvas.shadeImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	// Draws part of the canvas' shade image index over the rectangle
	protected final void paintRange(Graphics g, int index, int x, int y, int w, int h) {
		javax.microedition.lcdui.Image img = mainCanvas.shadeImages == null ? null : mainCanvas.shadeImages[index];
		if (img == null) return;
		g.clipRect(x, y, w, h);
		g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, width, height);
	}

	protected final void drawFrame(Graphics g, int style, int x, int y, int w, int h) {
		Arrows.drawFrame(g, x, y, x + w, y + h, style - 1, 1);
	}

	// A list's frame, drawn over its rows: a line along the top and the title centred below it
	protected void paintFrame(Graphics g) {
		if (title == null) return;
		g.setClip(0, 0, width, height);
		g.setColor(foreground);
		g.drawLine(0, 0, width, 0);
		ServerParams.quinaryBuffer.drawText(title, g, width >> 1, 1 + Bundle.margin, Graphics.TOP | Graphics.HCENTER);
	}

	protected void paintDecorations(Graphics g) {
	}

	public void paintScrollBar() {
	}

	public int getContentWidth(boolean useCache) {
		return viewWidth;
	}

	public boolean isReady() {
		return screenState > 0;
	}

	public boolean isFocused() {
		return false;
	}

	public boolean isBusy() {
		return false;
	}

	public int getPendingCount() {
		return 0;
	}

	public boolean hasPendingInput() {
		return keyState != null && keyState.pendingEdit;
	}

	public void flushState() {
		if (keyState != null) keyState.flush();
	}

	public void onItemSelected(Item item) {
	}

	// Once, after the registry made the screen
	public void initItems() {
	}

	// Each time the controller shows the screen, once the canvas has sized it
	public void onShow() {
		updateLayout();
	}

	public void updateLayout() {
		prepareLayout();
		layoutContent();
		finishLayout();
	}

	public void closeMenu() {
	}

	public void onSoftKeyCommand() {
	}

	public void onSoftKey(int kind) {
	}

	protected void onHide() {
	}

	public void pressKey(int key) {
		keyPressed(1, key);
	}

	public void releaseKey(int key) {
		keyPressed(2, key);
	}

	public void keyPressed(int action, int key) {
		switch (key) {
			case 0x10000:
				handleLeftKey(action);
				break;
			case 0x30000:
				handleRightKey(action);
				break;
			case 0x40000:
				handleUpKey(action);
				break;
			case 0x20000:
				handleDownKey(action);
				break;
			case 0x50000:
				handleCommand(action);
				break;
		}
	}

	protected void handleLeftKey(int action) {
		moveUp(action);
	}

	protected void handleRightKey(int action) {
		moveDown(action);
	}

	protected void moveUp(int action) {
	}

	protected void moveDown(int action) {
	}

	// Right pages forward
	protected void handleUpKey(int action) {
		if (action == 1) onFocusGained(true);
	}

	// Left pages back
	protected void handleDownKey(int action) {
		if (action == 1) onFocusLost(true);
	}

	protected void onFocusGained(boolean force) {
	}

	protected void onFocusLost(boolean restore) {
	}

	public void handleCommand(int action) {
	}

	protected void onEmptySelect() {
	}

	protected void prepareLayout() {
	}

	protected void layoutContent() {
	}

	protected void finishLayout() {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
		handlePointerHit(x, y);
	}

	protected boolean handlePointerHit(int x, int y) {
		return dragPointer(x, y);
	}

	protected boolean dragPointer(int x, int y) {
		return false;
	}

	protected void clearSelectionCallback() {
	}

	protected void clearSelection() {
		clearSelectionCallback();
		if (screen != null) screen.update();
	}
}
