package unnamed;

/**
 * The application's build number, sent with the handshake.
 */
public final class AppInfo {
  public static int buildNumber;
}
