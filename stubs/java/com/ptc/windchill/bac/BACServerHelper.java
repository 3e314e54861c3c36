// Stand-in for the business administrative change framework's server helper: containers found by path, cached in the method
// context for the call.
package com.ptc.windchill.bac;

import java.util.HashMap;
import java.util.Map;

import wt.inf.container.WTContainer;
import wt.method.MethodContext;

public class BACServerHelper {
	private static final String CONTAINER_CACHE = "BAC_CONTAINER_CACHE";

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
