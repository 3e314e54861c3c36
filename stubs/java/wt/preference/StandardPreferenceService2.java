// Stand-in for the platform's preference service implementation: sets the default value of a
// preference for the whole site.
package wt.preference;

import wt.util.WTException;

public class StandardPreferenceService2 extends wt.services.StandardManager {
	private static final long serialVersionUID = 1L;

	public void setDefaultValue(String definitionName, String value) throws WTException {
		PreferenceHelper.service.setValue(definitionName, value, (wt.org.WTUser) null);
	}
}
