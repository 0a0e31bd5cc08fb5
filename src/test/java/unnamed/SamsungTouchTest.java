package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

import midlet.SamsungTouch;

/** The MIDlet as its host starts it: a first run with no server stops at the set-up gate. */
public class SamsungTouchTest {
	@Test
	public void firstRunWithoutServerStopsAtTheGate() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		File jad = File.createTempFile("touch", ".jad");
		jad.deleteOnExit();
		String text = new String(Files.readAllBytes(new File("src/main/resources/SamsungTouch.jad").toPath()), "UTF-8");
		Files.write(jad.toPath(), text.replaceAll("127.0.0.1:18080", "127.0.0.1:" + port).getBytes("UTF-8"));
		System.setProperty("java.awt.headless", "true");
		System.setProperty("polaris.emulator", "true");
		System.setProperty("device.model", "SGH-F480");
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--propertiesjad", jad.getPath(), "midlet.SamsungTouch"});
		SamsungTouch midlet = (SamsungTouch) MIDletBridge.getCurrentMIDlet();
		Displayable shown = null;
		for (int i = 0; i < 200 && !((shown = Display.getDisplay(midlet).getCurrent()) instanceof Alert); i++) Thread.sleep(50);
		assertTrue(shown instanceof Alert);
		assertEquals("48", ((Alert) shown).getString());
		AppController controller = (AppController) midlet.controller;
		assertTrue(controller.needsSetup);
		assertFalse(controller.canvas.gameScreen instanceof MapCanvas);
	}
}
