package unnamed;

/**
 * The controller's cache, made at start (AppController.cache).
 */
public final class Cache {
}
