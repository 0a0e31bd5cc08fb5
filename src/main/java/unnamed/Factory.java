package unnamed;

/**
 * Maker of the MIDlet's handler (AppMidlet.createHandler).
 */
public interface Factory {
}
