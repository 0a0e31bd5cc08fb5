package unnamed;

/**
 * The model of a text screen and of a confirm dialog: a title (prompt), the text to show
 * (message, handed out once by getPrompt), how long it stays (delayMs), the state (-1 failed,
 * 1 done), the OK and cancel labels and the listener their choice reaches.
 */
public class TextContent extends Content {
	public String prompt;
	public String message = "";
	public int delayMs;
	public int state;
	public short okLabel;
	public short cancelLabel;
	public boolean centered;
	public StateListener listener;

	public TextContent(int id, GameContext context) {
		super(id, context);
	}

	// The text not yet shown, else ""
	public String getPrompt() {
		String s = message;
		message = "";
		return s;
	}

	public StateListener getListener() {
		return listener;
	}

	// Starts again after a failure
	public void retry() {
		state = 0;
		listener.onStart();
	}
}
