package unnamed;

import java.util.Vector;

/**
 * The program's log: the categories switched on and whether an error was met.
 */
public final class Logger {
   private static Logger instance;
   private final Vector enabled = new Vector();
   public boolean hasError;

   public static synchronized Logger getInstance() {
      if (instance == null) {
         instance = new Logger();
      }
      return instance;
   }

   public final void enable(final String category) {
      if (!this.enabled.contains(category)) {
         this.enabled.addElement(category);
      }
   }

   public final void clear() {
      this.enabled.removeAllElements();
      this.hasError = false;
   }
}
