package unnamed;

/**
 * The device id and platform name the handshake sends.
 */
public final class ResourceIds {
  public static String deviceId;
  public static String platform;
}
