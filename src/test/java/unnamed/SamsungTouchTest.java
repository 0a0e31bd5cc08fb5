package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.Test;

/** The MIDlet as its host starts it: a first run with no server stops at the set-up gate. */
public class SamsungTouchTest {
	@Test
	public void firstRunWithoutServerStopsAtTheGate() throws Exception {
		AppController controller = Started.midlet(Started.freePort());
		Display display = Display.getDisplay(controller.platform);
		assertTrue(Started.waitFor(() -> display.getCurrent() instanceof Alert));
		assertEquals("48", ((Alert) display.getCurrent()).getString());
		assertTrue(controller.needsSetup);
		assertFalse(controller.canvas.gameScreen instanceof MapCanvas);
	}
}
