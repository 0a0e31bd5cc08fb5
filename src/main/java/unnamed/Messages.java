package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Texts by number, read from the resource /texts.txt: one text a line, line n holding text n.
 */
public class Messages {
	private static String[] texts;

	public static String get(int n) {
		if (texts == null) load();
		return n >= 0 && n < texts.length ? texts[n] : "";
	}

	public static char[] getChars(int n) {
		return get(n).toCharArray();
	}

	// Replaces every occurrence of key in text n with value
	public static String format(int n, String key, String value) {
		String s = get(n);
		int i;
		while ((i = s.indexOf(key)) >= 0) s = s.substring(0, i) + value + s.substring(i + key.length());
		return s;
	}

	private static synchronized void load() {
		Vector lines = new Vector();
		try {
			InputStream in = Messages.class.getResourceAsStream("/texts.txt");
			InputStreamReader r = new InputStreamReader(in, "UTF-8");
			StringBuffer sb = new StringBuffer();
			int c;
			while ((c = r.read()) >= 0) {
				if (c == '\n') {
					lines.addElement(sb.toString());
					sb.setLength(0);
				} else if (c != '\r') sb.append((char) c);
			}
			if (sb.length() > 0) lines.addElement(sb.toString());
			r.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] t = new String[lines.size()];
		lines.copyInto(t);
		texts = t;
	}
}
