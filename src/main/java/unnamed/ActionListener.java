package unnamed;

import java.util.Hashtable;

/**
 * Hears a document tag by tag while ActionDispatcher holds it as the current listener: each start
 * tag with its attributes, the text inside a tag, and each end tag.
 */
public interface ActionListener {
	public void onElementStart(String tag, Hashtable attributes);

	public void onProperty(String tag, String text);

	public void onElementEnd(String tag);
}
