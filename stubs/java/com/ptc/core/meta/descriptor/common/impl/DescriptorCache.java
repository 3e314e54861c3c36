// Stand-in for the maker's cache of type and attribute descriptors, which is built from the
// attribute definitions; flushed when they change.
package com.ptc.core.meta.descriptor.common.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DescriptorCache {
	private static final Map<Object, Object> DESCRIPTORS = new ConcurrentHashMap<>();

	private DescriptorCache() {
	}

	public static void flush() {
		DESCRIPTORS.clear();
	}
}
