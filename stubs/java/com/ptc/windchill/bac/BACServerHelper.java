// Stand-in for the business administrative change framework's server helper: containers found by path, cached in the method
// context for the call; the names a container path holds.
package com.ptc.windchill.bac;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wt.inf.container.ContainerPathHelper;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainer;
import wt.method.MethodContext;

public class BACServerHelper {
	/** The method context's cache of containers by path, the one the collection helper adds to. */
	private static final String CONTAINER_CACHE = BACCollectionSvrHelper.CONTAINERS_MAP_KEY;

	/** Keys of a container path's names: organization, application container and its class. */
	public static final String ORG_CONTAINER = "ORG_CONTAINER";
	public static final String APP_CONTAINER = "APP_CONTAINER";
	public static final String APP_CONTAINER_TYPE = "APP_CONTAINER_TYPE";

	/**
	 * The names of a container path ("/wt.inf.container.OrgContainer=Acme/wt.pdmlink.PDMLinkProduct=Drill"): the
	 * organization's, the application container's and its class; a name the path does not hold is absent.
	 */
	public static Map<String, String> getContainerNameMapFromContainerPath(String path) {
		Map<String, String> names = new HashMap<>();
		Iterator it = ContainerPathHelper.parse(path);
		while (it.hasNext()) {
			String className = (String) it.next();
			String name = it.hasNext() ? (String) it.next() : null;
			if (OrgContainer.class.getName().equals(className)) {
				names.put(ORG_CONTAINER, name);
			} else {
				names.put(APP_CONTAINER_TYPE, className);
				names.put(APP_CONTAINER, name);
			}
		}
		return names;
	}

	public static WTContainer getContainerFromCache(String path) {
		return cache().get(path);
	}

	public static void putContainerInCache(String path, WTContainer container) {
		cache().put(path, container);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, WTContainer> cache() {
		MethodContext mc = MethodContext.getContext();
		Map<String, WTContainer> cache = (Map<String, WTContainer>) mc.get(CONTAINER_CACHE);
		if (cache == null) {
			cache = new HashMap<>();
			mc.put(CONTAINER_CACHE, cache);
		}
		return cache;
	}
}
