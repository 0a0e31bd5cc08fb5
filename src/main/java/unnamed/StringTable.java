package unnamed;

/**
 * The other versions' name for Messages.
 */
public class StringTable extends Messages {
}
