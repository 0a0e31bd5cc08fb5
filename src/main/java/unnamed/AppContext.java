package unnamed;

/**
 * The application's controller as the network layer is handed it.
 */
public interface AppContext {
}
