package unnamed;

/**
 * A location source: start, stop and close it, and copy its last fix; copyLastFix and getFixCount
 * return the number of fixes so far, so callers can tell a new fix from the last one.
 */
public interface Profile {
   void start(int preferredResponseTime);

   void stop();

   int getState();

   int copyLastFix(GpsFix gpsFix);

   int getFixCount();

   int getSourceType();

   void close();
}
