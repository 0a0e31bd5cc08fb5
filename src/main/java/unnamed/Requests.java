package unnamed;

/**
 * Where requests go: the server's base URL and address, and the path on it.
 */
public final class Requests {
  public static String baseUrl;
  public static String path;
  public static String server;

  public static void setPath(String p) {
    path = p;
  }

  public static void setServer(String address) {
    server = address;
  }
}
