// Stand-in for the platform's preference value handler: turns a preference's value text into its value (text here).
package wt.preference;

public class PreferenceValueHandler {

	public Object stringToObject(String value) {
		return value;
	}
}
