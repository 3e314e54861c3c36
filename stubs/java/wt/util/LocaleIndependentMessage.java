// Stand-in for the platform's locale independent message: a text given as it is, the same in every locale.
package wt.util;

import java.io.Serializable;
import java.util.Locale;

public class LocaleIndependentMessage implements LocalizableMessage, Serializable {
	private static final long serialVersionUID = 1L;

	private final String message;

	public LocaleIndependentMessage(String message) {
		this.message = message;
	}

	@Override
	public String getLocalizedMessage(Locale locale) {
		return message;
	}

	@Override
	public String toString() {
		return message;
	}
}
