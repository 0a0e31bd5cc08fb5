package unnamed;

/**
 * Screen id 700: sends a text message through an SmsSender and reports a failed send.
 */
public final class Messenger {
	public final AppController owner;

	public Messenger(AppController owner) {
		this.owner = owner;
	}

	public final void send(String number, String text, boolean portless) {
		new SmsSender(this, portless, number, text).start();
	}

	static void onSendResult(Messenger host, Exception error, boolean portless) {
		if (error != null) host.owner.showMessage(null, error.toString(), 4);
	}
}
