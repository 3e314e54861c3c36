// Stand-in for the platform's preference definition: a preference's name and default value.
package wt.preference;

import wt.fc.WTObject;

public class PreferenceDefinition extends WTObject {
	private static final long serialVersionUID = 1L;

	private String name;
	private String defaultValue;

	public PreferenceDefinition() {
	}

	public PreferenceDefinition(String name, String defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public PreferenceValueHandler theHandler() throws wt.util.WTPropertyVetoException {
		return new PreferenceValueHandler();
	}
}
