package unnamed;

import java.io.InputStream;

/**
 * A start-up or loading task: init runs it, open hands out the named resource.
 */
public interface Task {
   void init();

   InputStream open(String name);
}
