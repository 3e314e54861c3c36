// Stand-in for the platform's config spec delegate: verifies and compares config specs of one kind.
package wt.vc.config;

import wt.util.WTException;

public interface PersistableConfigSpecDelegate {
	Object verifyConfigSpec(ConfigSpec configSpec, wt.filter.NavigationCriteria navCriteria, wt.filter.NavCriteriaContext context) throws WTException;

	boolean isEquivalent(ConfigSpec configSpec1, ConfigSpec configSpec2);
}
