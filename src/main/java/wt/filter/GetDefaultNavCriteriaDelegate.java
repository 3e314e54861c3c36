package wt.filter;

import wt.fc.collections.WTCollection;
import wt.util.WTException;

/** Makes the default navigation criteria for seeds of one applicable type. */
public interface GetDefaultNavCriteriaDelegate {
	Object getDefaultNavCriteria(WTCollection seeds, NavCriteriaContext context) throws WTException;
}
