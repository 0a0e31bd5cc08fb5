package unnamed;

public class LanguageCodes extends StringTable
// LanguageCodes class
{ public static final String[] codes =
  { "enuk",   "nl",       "es",       "fr"
  };
}
