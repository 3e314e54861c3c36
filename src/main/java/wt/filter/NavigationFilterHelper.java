package wt.filter;

import wt.services.ServiceFactory;

/** Access to the navigation filter service. */
public class NavigationFilterHelper {
	public static final NavigationFilterService service = ServiceFactory.getService(NavigationFilterService.class);
}
