// Stand-in for the platform's localizable message interface.
package wt.util;

import java.util.Locale;

public interface LocalizableMessage {
	String getLocalizedMessage(Locale locale);
}
