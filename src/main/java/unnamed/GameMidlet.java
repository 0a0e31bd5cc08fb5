package unnamed;

/**
 * The MIDlet as the canvas sees it.
 */
public interface GameMidlet extends Host {
}
