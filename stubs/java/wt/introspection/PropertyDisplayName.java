// Stand-in for the platform's display name of a class property, used as a message argument.
package wt.introspection;

import java.io.Serializable;
import java.util.Locale;

import wt.util.LocalizableMessage;

public class PropertyDisplayName implements LocalizableMessage, Serializable {
	private static final long serialVersionUID = 1L;
	private final String classname;
	private final String property;

	public PropertyDisplayName(String classname, String property) {
		this.classname = classname;
		this.property = property;
	}

	@Override
	public String getLocalizedMessage(Locale locale) {
		return property;
	}

	@Override
	public String toString() {
		return property;
	}
}
