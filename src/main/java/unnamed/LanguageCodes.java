package unnamed;

public class LanguageCodes extends StringConstants
// LanguageCodes class
{ public static final String[] codes =
  { "enuk",   "nl",       "es",       "fr"
  };
}
