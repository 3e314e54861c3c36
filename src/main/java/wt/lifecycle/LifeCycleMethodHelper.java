/*
 * Obtains the LifeCycleMethodService from ServiceFactory once, when the class initializes.
 */
package wt.lifecycle;

import wt.services.ServiceFactory;

public class LifeCycleMethodHelper
{
	public static final LifeCycleMethodService service = (LifeCycleMethodService) ServiceFactory.getService(LifeCycleMethodService.class);
}
