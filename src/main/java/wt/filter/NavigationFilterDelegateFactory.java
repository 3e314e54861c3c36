package wt.filter;

import wt.services.ac.DefaultServices;

/** The filter delegate registered in the settings for the filter's class, or null. */
public class NavigationFilterDelegateFactory {
	public NavigationFilterDelegate2 getDelegate(NavigationFilter2 filter) {
		return filter == null ? null : (NavigationFilterDelegate2) DefaultServices.getService(filter, NavigationFilterDelegate2.class, null);
	}
}
