package wt.filter;

import wt.services.ServiceFactory;

/** Access to the navigation filter service. */
public class NavigationFilterHelper {
	public static final NavigationFilterService service = (NavigationFilterService) ServiceFactory.getService(NavigationFilterService.class);
}
