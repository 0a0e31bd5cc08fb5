package unnamed;

import java.io.InputStream;

/**
 * Runs when the MIDlet is built: registers itself as the image cache's loader, which reads
 * images from the JAR.
 */
public final class StartupTask implements Task {
   public final void init() {
      ImageCache.setLoader(this);
   }

   public final InputStream open(final String name) {
      return this.getClass().getResourceAsStream(name);
   }
}
