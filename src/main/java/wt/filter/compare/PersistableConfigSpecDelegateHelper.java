package wt.filter.compare;

/** Comparisons shared by the config spec delegates. */
public class PersistableConfigSpecDelegateHelper {
	/** Equal values, two nulls included. */
	public static boolean equals(Object value1, Object value2) {
		return value1 == null ? value2 == null : value1.equals(value2);
	}
}
