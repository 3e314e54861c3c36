package wt.filter;

import java.util.ArrayList;
import java.util.List;

import wt.fc.collections.WTCollection;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;
import wt.vc.config.LatestConfigSpec;

/** The default criteria of a type with no delegate of its own: the latest iterations, no filters. */
public class DefaultGetDefaultNavCriteriaDelegate implements GetDefaultNavCriteriaDelegate {
	@Override
	public Object getDefaultNavCriteria(WTCollection seeds, NavCriteriaContext context) throws WTException {
		NavigationCriteria nc = new NavigationCriteria();
		List<ConfigSpec> configSpecs = new ArrayList<ConfigSpec>();
		configSpecs.add(new LatestConfigSpec());
		nc.setConfigSpecs(configSpecs);
		return nc;
	}
}
