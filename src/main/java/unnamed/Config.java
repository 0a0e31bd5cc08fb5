package unnamed;

/**
 * The session's settings; the map needs only that they exist.
 */
public final class Config implements Host {
}
