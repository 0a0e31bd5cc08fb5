package unnamed;

/**
 * The other versions' name for the base of Buffer (ClientSettings' font fields).
 */
public abstract class TextMeasurer {
}
