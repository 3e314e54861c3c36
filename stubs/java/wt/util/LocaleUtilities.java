// Stand-in for the platform's locale helper: a Locale from its string form ("en", "en_US", "en-US", "de_DE_var").
package wt.util;

import java.util.Locale;

public class LocaleUtilities {
	private LocaleUtilities() {
	}

	public static Locale makeLocale(String localeString) {
		if (localeString == null)
			return null;
		String[] parts = localeString.trim().split("[_-]", 3);
		if (parts.length == 1)
			return new Locale(parts[0]);
		if (parts.length == 2)
			return new Locale(parts[0], parts[1]);
		return new Locale(parts[0], parts[1], parts[2]);
	}
}
