package unnamed;

/**
 * Holds the event bus the program posts to.
 */
public final class Events {
   public static EventDispatcher dispatcher;
}
