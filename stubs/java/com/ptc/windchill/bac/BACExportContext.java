// Stand-in for the business administrative change framework's export context: the containers the spec file's global container
// criteria name, for the export running on this thread.
package com.ptc.windchill.bac;

import wt.fc.collections.WTHashSet;

public class BACExportContext {
	private static final ThreadLocal<BACExportContext> CURRENT = ThreadLocal.withInitial(BACExportContext::new);

	private WTHashSet globalContainers;

	public static BACExportContext instance() {
		return CURRENT.get();
	}

	public WTHashSet getGlobalContainers() {
		return globalContainers;
	}

	public void setGlobalContainers(WTHashSet globalContainers) {
		this.globalContainers = globalContainers;
	}
}
