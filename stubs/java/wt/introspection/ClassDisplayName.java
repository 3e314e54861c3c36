// Stand-in for the platform's display name of a class: the class's simple name (no display bundles here).
package wt.introspection;

import java.util.Locale;

import wt.util.LocalizableMessage;

public class ClassDisplayName implements LocalizableMessage {
	private final String className;

	public ClassDisplayName(String className) {
		this.className = className;
	}

	@Override
	public String getLocalizedMessage(Locale locale) {
		return className.substring(className.lastIndexOf('.') + 1);
	}

	@Override
	public String toString() {
		return getLocalizedMessage(Locale.getDefault());
	}
}
