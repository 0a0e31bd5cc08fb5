package unnamed;

/**
 * The inbox's name for a LoadListener.
 */
public interface DataListener extends LoadListener {
}
