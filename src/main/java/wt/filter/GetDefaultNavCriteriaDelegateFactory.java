package wt.filter;

import wt.services.ac.DefaultServices;

/** The default-criteria delegate registered in the settings for an applicable type, or null. */
public class GetDefaultNavCriteriaDelegateFactory {
	public GetDefaultNavCriteriaDelegate getDelegate(Class applicableType) {
		if (applicableType == null) {
			return null;
		}
		return (GetDefaultNavCriteriaDelegate) DefaultServices.getService(applicableType, GetDefaultNavCriteriaDelegate.class, null);
	}
}
