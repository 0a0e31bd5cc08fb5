package unnamed;

/**
 * The global error flag.
 */
public final class ErrorLog {
  public static ErrorLog instance = new ErrorLog();
  public boolean hasError;
}
