package unnamed;

/**
 * A message of the inbox (SmsInbox): id, type, label, link, title, read flag and body.
 */
public final class SmsEntry {
	public int id;
	public byte type;
	public String label;
	public String link;
	public String title;
	public boolean read;
	public DisplayItem body;
}
