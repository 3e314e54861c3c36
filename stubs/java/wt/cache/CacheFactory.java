// Stand-in for the platform's cache map factory: bounded maps that drop the least recently used
// entry; the bound is the setting named by the factory (else the size asked for).
package wt.cache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class CacheFactory {
	private final int configuredSize;

	private CacheFactory(int configuredSize) {
		this.configuredSize = configuredSize;
	}

	public static CacheFactory newCacheFactory(Properties props, String factoryProperty, String sizePrefix, String displayName) {
		int size = 0;
		String v = props.getProperty(sizePrefix + ".size");
		if (v != null) {
			try {
				size = Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				size = 0;
			}
		}
		return new CacheFactory(size);
	}

	public static CacheFactory newCacheFactory(Properties props, String factoryProperty, String sizePrefix, String displayName,
			AbstractCacheMonitor.MonitorType monitorType) {
		return newCacheFactory(props, factoryProperty, sizePrefix, displayName);
	}

	/** The managed-cache hook of a cache: reports the cache's name and size when called. */
	public static java.util.concurrent.Callable<String> getGenericManagedCacheCallable(final String name, final int size) {
		return () -> name + " [size=" + size + "]";
	}

	public static Map createCacheMap(CacheFactory factory, int size, java.util.concurrent.Callable<String> managedCache) {
		return createCacheMap(factory, size);
	}

	public static Map createCacheMap(CacheFactory factory, int size) {
		final int max = factory != null && factory.configuredSize > 0 ? factory.configuredSize : Math.max(size, 1);
		return Collections.synchronizedMap(new LinkedHashMap<Object, Object>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
				return size() > max;
			}
		});
	}
}
