package unnamed;

/**
 * The session's handler; the map needs only that it exists.
 */
public final class Handler {
}
