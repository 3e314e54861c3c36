// Stand-in for the platform's multi-valued preference entry: one key/value pair of a preference instance.
package wt.preference;

import wt.fc.WTObject;

public class MultiValuedPreferenceInstance extends WTObject {
	private static final long serialVersionUID = 1L;

	private PreferenceInstance preferenceInstance;

	private String valueKey;

	private String valueValue;

	public MultiValuedPreferenceInstance() {
	}

	public MultiValuedPreferenceInstance(PreferenceInstance preferenceInstance, String valueKey, String valueValue) {
		this.preferenceInstance = preferenceInstance;
		this.valueKey = valueKey;
		this.valueValue = valueValue;
	}

	public PreferenceInstance getPreferenceInstance() {
		return preferenceInstance;
	}

	public String getValueKey() {
		return valueKey;
	}

	public String getValueValue() {
		return valueValue;
	}
}
