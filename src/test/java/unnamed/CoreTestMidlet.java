/*
 * A bare MIDlet for canvas tests: startApp publishes the running instance in a static field, every
 * key maps to itself, the navigation hooks do nothing, and the nested canvas shows a screen by
 * handing it to setScreen.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** A MIDlet for MainCanvasTest: keys map to themselves; the canvas shows screens on request. */
public class CoreTestMidlet extends MIDlet implements Host, AppListener, ScreenHost {
	/**
	 * Volatile, so the write in startApp is visible to other threads that read it.
	 */
	static volatile CoreTestMidlet started;

	static class Canvas extends MainCanvas {
		Canvas(Host h, Display d) {
			super(h, d, 0, 0);
		}

		void show(BaseScreen s) {
			setScreen(s);
		}
	}

	protected void startApp() {
		started = this;
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean b) {
	}

	public int mapKey(int k) {
		return k;
	}

	public int mapKey(int k, int last, int mode) {
		return k;
	}

	public void navigate() {
	}

	public void navigate(boolean back) {
	}

	public boolean isModal() {
		return false;
	}
}
