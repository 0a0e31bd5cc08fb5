package unnamed;

import java.util.Vector;

/**
 * The handlers of the POI data's open tags: dispatch(listener) hands the tags to a listener,
 * dispatch() hands them back to the one before.
 */
public final class ActionDispatcher {
	static final Vector handlers = new Vector();

	public static void dispatch(ActionListener listener) {
		handlers.addElement(listener);
	}

	public static void dispatch() {
		if (!handlers.isEmpty()) handlers.removeElementAt(handlers.size() - 1);
	}
}
