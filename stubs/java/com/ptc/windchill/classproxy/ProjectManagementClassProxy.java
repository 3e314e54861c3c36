// Stand-in for the project management class proxy. Project plans are not in the slice: making
// one is refused.
package com.ptc.windchill.classproxy;

import wt.inf.container.WTContainerRef;
import wt.util.WTException;

public class ProjectManagementClassProxy {
	public static Object createPlan(String name, WTContainerRef project, WTContainerRef context) throws WTException {
		throw new WTException("com.ptc.windchill.classproxy.classproxyResource", "PLAN_NOT_AVAILABLE", new Object[] { name });
	}
}
