package unnamed;

/**
 * The handler factory used when a MIDlet names no other.
 */
public final class DefaultFactory implements Factory {
}
