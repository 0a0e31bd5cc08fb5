package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads a tag document (the server's POI data) tag by tag. A location tag starts a PoiItem, an
 * action tag an ActionCommand and a screenparameter tag a ParameterEntry; each registers as the
 * current listener, hears the tags inside it and is dropped by dispatch at its end tag. Items
 * handed to dispatch(item) are the result.
 */
public final class ActionDispatcher {
	private static final Vector listeners = new Vector();
	private static Vector results;

	public static void register(ActionListener listener) {
		listeners.addElement(listener);
	}

	public static void dispatch() {
		if (!listeners.isEmpty()) listeners.removeElementAt(listeners.size() - 1);
	}

	public static void dispatch(DisplayItem item) {
		dispatch();
		results.addElement(item);
	}

	private static ActionListener current() {
		return listeners.isEmpty() ? null : (ActionListener) listeners.lastElement();
	}

	public static synchronized Vector parse(String doc) {
		listeners.removeAllElements();
		results = new Vector();
		Vector open = new Vector();
		for (int i = 0, n = doc.length(); i < n; ) {
			int lt = doc.indexOf('<', i);
			if (lt < 0) lt = n;
			String text = doc.substring(i, lt).trim();
			if (text.length() > 0 && !open.isEmpty() && current() != null) current().onProperty((String) open.lastElement(), unescape(text));
			if (lt == n) break;
			int gt = doc.indexOf('>', lt);
			String tag = doc.substring(lt + 1, gt).trim();
			i = gt + 1;
			if (tag.startsWith("?") || tag.startsWith("!")) continue;
			if (tag.startsWith("/")) {
				end(open);
				continue;
			}
			boolean empty = tag.endsWith("/");
			if (empty) tag = tag.substring(0, tag.length() - 1);
			int sp = tag.indexOf(' ');
			String name = sp < 0 ? tag : tag.substring(0, sp);
			Hashtable attributes = new Hashtable();
			for (int p = sp; p >= 0 && (p = tag.indexOf('=', p)) > 0; ) {
				String key = tag.substring(tag.lastIndexOf(' ', p) + 1, p).trim();
				int e = tag.indexOf(tag.charAt(p + 1), p + 2);
				attributes.put(key, unescape(tag.substring(p + 2, e)));
				p = e + 1;
			}
			if (name.equals("location")) register(new PoiItem());
			else if (name.equals("action")) new ActionCommand().loadAttributes(name, attributes);
			else if (name.equals("screenparameter")) new ParameterEntry().loadFrom(attributes);
			if (current() != null) current().onElementStart(name, attributes);
			open.addElement(name);
			if (empty) end(open);
		}
		return results;
	}

	private static void end(Vector open) {
		String name = (String) open.lastElement();
		open.removeElementAt(open.size() - 1);
		if (current() != null) current().onElementEnd(name);
	}

	private static String unescape(String s) {
		String[] from = {"&lt;", "&gt;", "&quot;", "&apos;", "&amp;"};
		String[] to = {"<", ">", "\"", "'", "&"};
		for (int k = 0; k < from.length; k++) {
			for (int j; (j = s.indexOf(from[k])) >= 0; ) s = s.substring(0, j) + to[k] + s.substring(j + from[k].length());
		}
		return s;
	}
}
