// Stand-in for the platform's series range selector enumeration (which revision series a phase allows); values from wt.series.SeriesRangeSelectorRB.
package wt.series;

import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class SeriesRangeSelector extends EnumeratedType {
	private static final long serialVersionUID = 1L;

	private static volatile EnumeratedType[] valueSet;

	private static EnumeratedType[] _valueSet() {
		if (valueSet == null) {
			synchronized (SeriesRangeSelector.class) {
				if (valueSet == null) {
					valueSet = initializeLocaleSet(null);
				}
			}
		}
		return valueSet;
	}

	public static SeriesRangeSelector newSeriesRangeSelector(int id) throws IllegalAccessException {
		validateFriendship(id);
		return new SeriesRangeSelector();
	}

	public static SeriesRangeSelector toSeriesRangeSelector(String value) throws WTInvalidParameterException {
		return (SeriesRangeSelector) toEnumeratedType(value, _valueSet());
	}

	@Override
	public EnumeratedType[] getValueSet() {
		return _valueSet().clone();
	}

	@Override
	protected EnumeratedType[] valueSet() {
		return _valueSet();
	}

	@Override
	protected EnumeratedType[] getLocaleSet(Locale locale) {
		return initializeLocaleSet(locale);
	}

	private static EnumeratedType[] initializeLocaleSet(Locale locale) {
		try {
			return instantiateSet(SeriesRangeSelector.class.getMethod("newSeriesRangeSelector", Integer.TYPE), "wt.series.SeriesRangeSelectorRB", locale);
		}
		catch (Throwable t) {
			throw new ExceptionInInitializerError(t);
		}
	}
}
