package unnamed;

/**
 * The other versions' name for ServerParams.
 */
public class Style extends ServerParams {
}
