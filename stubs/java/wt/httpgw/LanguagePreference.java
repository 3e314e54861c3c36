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

	/** The locales of an Accept-Language value, most preferred first (ranges of weight 0 and "*" left out). */
	public static java.util.Vector getAcceptLanguagePreferences(String acceptLanguage) {
		java.util.Vector<Locale> v = new java.util.Vector<>();
		if (acceptLanguage != null) {
			try {
				for (Locale.LanguageRange r : Locale.LanguageRange.parse(acceptLanguage)) {
					if (!"*".equals(r.getRange()) && r.getWeight() > 0) {
						v.add(Locale.forLanguageTag(r.getRange()));
					}
				}
			} catch (IllegalArgumentException e) {
				// not a valid Accept-Language value
			}
		}
		return v;
	}
}
