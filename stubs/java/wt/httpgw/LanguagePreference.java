// Stand-in for the platform's reading of an HTTP Accept-Language value: the locale of its most
// preferred language.
package wt.httpgw;

import java.util.List;
import java.util.Locale;

public class LanguagePreference {
	public static Locale getLocale(String acceptLanguage) {
		try {
			List<Locale.LanguageRange> ranges = Locale.LanguageRange.parse(acceptLanguage);
			for (Locale.LanguageRange r : ranges) {
				if (!"*".equals(r.getRange()) && r.getWeight() > 0) {
					return Locale.forLanguageTag(r.getRange());
				}
			}
		} catch (IllegalArgumentException e) {
			// not a valid Accept-Language value
		}
		return Locale.getDefault();
	}
}
