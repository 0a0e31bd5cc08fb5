package unnamed;

/**
 * The other versions' name for Messages, with the language codes: codes by the number AppMidlet
 * gives a device locale, and keys with the name each language shows (placeholders: the code).
 */
public class StringTable extends Messages {
	public static final String[] codes = {"", "enus", "enuk", "he", "fr", "de", "nl", "es", "fi", "it", "esmx", "en", "ar"};
	public static final String[] keys = codes;
	public static final String[] values = codes;
}
