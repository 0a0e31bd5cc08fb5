package unnamed;

import java.util.Vector;

/**
 * The stored preferences (closeAfterSend, the chosen mode) and the model of the info screen that
 * lists entries: their texts, the count shown and each one's action.
 */
public class Preferences extends Content {
	public boolean closeAfterSend;
	public int selection;
	public int titleId;
	public Vector entries = new Vector();
	public int itemCount;
	public int[] actions;

	public Preferences(int id, GameContext context) {
		super(id, context);
	}

	// Server parameter 9 sits between the SMS number (8) and the two SMS texts (10, 11)
	public static String getHelpText() {
		return ServerParams.getParam((short) 9);
	}

	public boolean isAvailable() {
		return itemCount > 0;
	}

	public String getTitle() {
		return StringTable.get(titleId);
	}

	public void apply(int mode) {
		selection = mode;
	}

	// The controller runs the action for this model
	public void runAction(int action) {
		engine.select(id, action);
	}
}
