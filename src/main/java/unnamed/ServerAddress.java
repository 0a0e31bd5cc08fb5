package unnamed;

/**
 * The server the program talks to (AppController.server): its address, host and port, taken
 * from the URL the JAD names.
 */
public final class ServerAddress {
	public final String address;

	public ServerAddress(String url) {
		int start = url.indexOf("://");
		address = start < 0 ? url : url.substring(start + 3);
	}

	/**
	 * The URL requests go to, with the scheme when asked.
	 */
	public final String getBaseUrl(boolean withScheme) {
		return withScheme ? "http://" + address : address;
	}
}
