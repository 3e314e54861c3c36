// Stand-in for the platform's preference import/export utility: the user a preference value is set for.
package wt.preference;

import wt.org.OrganizationServicesHelper;
import wt.org.WTUser;
import wt.util.WTException;

public class PreferenceUtilityForExpImp {

	public static WTUser getUser(String name) throws WTException {
		return OrganizationServicesHelper.manager.getUser(name);
	}
}
