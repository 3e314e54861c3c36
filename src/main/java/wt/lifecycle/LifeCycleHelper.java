package wt.lifecycle;

import wt.services.ServiceFactory;

/**
 * Entry to the lifecycle service.
 */
public class LifeCycleHelper {
	public static final LifeCycleService service = ServiceFactory.getService(LifeCycleService.class);
}
