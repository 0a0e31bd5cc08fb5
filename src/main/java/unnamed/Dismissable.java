package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The full-screen text entry the Engine hands edits to; it tells its engine when it closes.
 */
public interface Dismissable {
	public void setHost(MIDlet host);

	public void setEngine(CloseListener engine);

	// Prepares an edit of text under title; type picks the input constraints
	public void onEdit(String title, String text, int type, int maxLength);

	public void onEditDone();

	public String getText();
}
