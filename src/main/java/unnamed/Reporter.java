package unnamed;

/**
 * Writes to the program's log; SamsungTouch hands it the log at start.
 */
public final class Reporter {
   static Logger log;

   public static void setLog(final Logger logger) {
      log = logger;
   }
}
