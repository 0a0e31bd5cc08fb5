package unnamed;

/**
 * The MIDlet that owns the MainCanvas.
 */
public interface Host {
}
