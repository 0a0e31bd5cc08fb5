package unnamed;

/**
 * The session's network; the map needs only that it exists.
 */
public final class Network {
}
