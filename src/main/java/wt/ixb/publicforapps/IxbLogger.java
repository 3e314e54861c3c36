package wt.ixb.publicforapps;

/**
 * Told of each value the import maps to another (original value, mapped value, the attribute).
 */
public interface IxbLogger {

	void logMapping(String originalValue, String mappedValue, String attribute);
}
