/*
 * Obtains the LifeCycleLWService from ServiceFactory once, when the class initializes.
 */
package wt.lifecycle;

import wt.services.ServiceFactory;

public class LifeCycleLWHelper
{
	public static final LifeCycleLWService service = (LifeCycleLWService)ServiceFactory.getService(LifeCycleLWService.class);
}
