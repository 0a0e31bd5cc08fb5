package unnamed;

/**
 * Takes the request errors the client answers itself, and turns the others into texts.
 */
public final class Initializer {
  private static Initializer instance = new Initializer();

  public static Initializer get() {
    return instance;
  }

  public final RequestQueue getRequestQueue() {
    return Connection.getInstance().queue;
  }

  /**
   * No error code calls for more than telling the listener, so none is taken here.
   */
  public static boolean handle(byte code, Message request, MessageListener listener) {
    return false;
  }

  /**
   * The server's detail, or the failed exchange's, is the text.
   */
  public static String messageFor(byte code, String detail) {
    return detail;
  }
}
