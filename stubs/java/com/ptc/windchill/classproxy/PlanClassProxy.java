// Stand-in for the project plan class proxy: a project's plan is the one the project refers to.
package com.ptc.windchill.classproxy;

import wt.inf.container.WTContainerRef;

public class PlanClassProxy {
	public static Object getPlan(WTContainerRef project) {
		Object container = project.getObject();
		return container instanceof wt.projmgmt.admin.Project2 ? ((wt.projmgmt.admin.Project2) container).getProjectPlan() : null;
	}
}
