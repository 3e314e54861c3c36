// Stand-in for the platform's resolution type (an enumerated resolution code); a code is its internal
// value, equal codes of one class are equal.
package wt.conflict;

import java.io.Serializable;
import java.util.Locale;

public class ResolutionType implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String value;
	private final String display;

	protected ResolutionType(String value, String display) {
		this.value = value;
		this.display = display;
	}

	public String getStringValue() {
		return getClass().getName() + "." + value;
	}

	public String getDisplay() {
		return display;
	}

	public String getDisplay(Locale locale) {
		return display;
	}

	/** The resolution's text in the locale (its display). */
	public String getLocalizedMessage(Locale locale) {
		return getDisplay(locale);
	}

	@Override
	public String toString() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((ResolutionType) o).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}
}
