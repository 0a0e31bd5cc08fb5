package unnamed;

/**
 * The language in use and the one a switch goes to (Engine.languageInfo).
 */
public final class LanguageInfo {
	public String current;
	public String pending;
}
