package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import midlet.SamsungTouch;

/** The MIDlet as its host starts it: a first run with no server stops at the set-up gate. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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

	// A phone without device.model, whose IMSI property has spaces around it: the start's font set-up and
	// the engine's store are made, and the IMSI is read
	@Test
	public void phoneWithoutModelStartsAndReadsItsImsi() throws Exception {
		if (Screens.controller == null) Started.midlet(Started.freePort());
		System.clearProperty("device.model");
		System.setProperty("polaris.emulator", "false");
		System.setProperty("device.imsi", " 310260000000042 ");
		try {
			SamsungTouch phone = new SamsungTouch();
			Method fonts = SamsungTouch.class.getDeclaredMethod("configureFonts");
			fonts.setAccessible(true);
			fonts.invoke(phone);
			assertTrue(phone.createStore() instanceof TextInputForm);
			assertEquals("SAMSUNGTOUCH_SAMSUNG_TOUCH", phone.getAppId());
			phone.readDeviceIds(new byte[3], new String[3]);
			assertEquals(310260000000042L, Defaults.imsiValue);
		} finally {
			System.setProperty("device.model", "SGH-F480");
			System.setProperty("polaris.emulator", "true");
			System.clearProperty("device.imsi");
		}
	}
}
