/*
 * Holds a fixed table of four language code strings.
 */
package unnamed;

public class LanguageCodes
// LanguageCodes class
{ public static final String[] codes =
  { "enuk",   "nl",       "es",       "fr"
  };
}
