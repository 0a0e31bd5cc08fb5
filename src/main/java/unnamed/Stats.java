package unnamed;

/**
 * The session's stats; the map needs only that it exists.
 */
public final class Stats {
}
