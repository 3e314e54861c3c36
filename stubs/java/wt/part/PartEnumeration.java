// Part of the part model stand-ins: an enumerated value made directly from its key; the value set
// is the values the class made.
package wt.part;

import java.util.Locale;

import wt.fc.EnumeratedType;

abstract class PartEnumeration extends EnumeratedType {
	private static final long serialVersionUID = 1L;

	PartEnumeration(String key) {
		super(key, key);
	}

	@Override
	public EnumeratedType[] getValueSet() {
		return valueSet();
	}

	@Override
	protected EnumeratedType[] valueSet() {
		return madeSet(getClass());
	}

	@Override
	protected EnumeratedType[] getLocaleSet(Locale locale) {
		return valueSet();
	}
}
