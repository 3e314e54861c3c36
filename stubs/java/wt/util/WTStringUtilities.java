// Stand-in for the platform's string utilities (the members the slice calls).
package wt.util;

public class WTStringUtilities {
	/** The bean getter of an attribute: "name" gives "getName". */
	public static String getterName(String attributeName) {
		return "get" + Character.toUpperCase(attributeName.charAt(0)) + attributeName.substring(1);
	}

	/** True for null or the empty string. */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/** The part of the text after the last separator: tail("wt.part.WTPart", '.') gives "WTPart". */
	public static String tail(String text, char separator) {
		return text == null ? null : text.substring(text.lastIndexOf(separator) + 1);
	}

	/** The text before the last separator: trimTail("data.csv", '.') gives "data"; without one, the text. */
	public static String trimTail(String text, char separator) {
		int i = text == null ? -1 : text.lastIndexOf(separator);
		return i < 0 ? text : text.substring(0, i);
	}

	/** A Java name as words: "roleAObject" gives "Role A Object". */
	public static String toDisplayName(String name) {
		if (name == null || name.isEmpty()) {
			return name;
		}
		StringBuilder sb = new StringBuilder().append(Character.toUpperCase(name.charAt(0)));
		for (int i = 1; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean wordStart = !Character.isUpperCase(name.charAt(i - 1))
					|| (i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1)));
			if (Character.isUpperCase(c) && wordStart) {
				sb.append(' ');
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
