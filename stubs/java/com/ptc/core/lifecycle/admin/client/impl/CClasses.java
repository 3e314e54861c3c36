// Stand-in for the platform's lifecycle administration class list: the short names (no package) of the
// LifeCycleManaged classes of the type model (codebase/modelRegistry.properties), the classes a template may support.
package com.ptc.core.lifecycle.admin.client.impl;

import java.util.Vector;

import wt.inf.container.WTContainerRef;
import wt.introspection.ClassInfo;
import wt.lifecycle.LifeCycleManaged;
import wt.pds.DatabaseInfoUtilities;
import wt.util.WTException;

public class CClasses {
	public static Vector<String> getShortClasses(WTContainerRef container) throws WTException {
		Vector<String> names = new Vector<>();
		for (Object info : DatabaseInfoUtilities.getValidSubClassInfos(LifeCycleManaged.class)) {
			names.add(((ClassInfo) info).getBusinessClass().getSimpleName());
		}
		return names;
	}
}
