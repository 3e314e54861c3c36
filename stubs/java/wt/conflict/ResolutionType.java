// Stand-in for the platform's resolution type: an enumerated type whose subclasses load their codes from their
// bundles or make them directly from a value and display; codes are equal by class and value.
package wt.conflict;

import java.util.Locale;

import wt.fc.EnumeratedType;

public class ResolutionType extends EnumeratedType {
	private static final long serialVersionUID = 1L;

	protected ResolutionType() {
	}

	protected ResolutionType(String value, String display) {
		super(value, display);
	}

	@Override
	public EnumeratedType[] getValueSet() {
		return valueSet();
	}

	/** The codes this class made directly (a bundle-loaded subclass answers its own set). */
	@Override
	protected EnumeratedType[] valueSet() {
		return madeSet(getClass());
	}

	@Override
	protected EnumeratedType[] getLocaleSet(Locale locale) {
		return valueSet();
	}
}
