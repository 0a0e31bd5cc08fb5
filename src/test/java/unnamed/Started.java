package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/** The MIDlet started headless as its host starts it, with the JAD's server on a local port. */
final class Started {
	// A copy of the server replacement's data folder, for a test that changes it
	static Path data(String name) throws Exception {
		Path data = Files.createTempDirectory(name), from = Paths.get("stubs/server/data");
		for (Path p : (Iterable<Path>) Files.walk(from)::iterator)
			if (!Files.isDirectory(p)) Files.copy(p, Files.createDirectories(data.resolve(from.relativize(p)).getParent()).resolve(p.getFileName()));
		return data;
	}

	// Returns the controller once initApplication made it
	static AppController midlet(int port) throws Exception {
		Path jad = Files.createTempFile("touch", ".jad");
		jad.toFile().deleteOnExit();
		Files.write(jad, new String(Files.readAllBytes(Paths.get("src/main/resources/SamsungTouch.jad")), "UTF-8").replace("18080", "" + port).getBytes("UTF-8"));
		System.setProperty("java.awt.headless", "true");
		System.setProperty("polaris.emulator", "true");
		System.setProperty("device.model", "SGH-F480");
		new Thread(() -> org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad.toString(), "midlet.SamsungTouch"})).start();
		for (int i = 0; i < 200 && (Screens.controller == null || Screens.controller.canvas == null); i++) Thread.sleep(50);
		return Screens.controller;
	}

	// A port nothing listens on
	static int freePort() throws Exception {
		java.net.ServerSocket free = new java.net.ServerSocket(0);
		free.close();
		return free.getLocalPort();
	}

	static boolean waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 200; i++) {
			try {
				if (c.call()) return true;
			} catch (NullPointerException e) {
			}
			Thread.sleep(50);
		}
		return false;
	}
}
