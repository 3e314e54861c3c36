// Stand-in for the platform's factory of a cache manager's Guava cache: the builder specification
// comes from wt.cache.<short name>.spec (server type qualified key first), else from the factory.
package wt.cache;

import java.util.Map;
import java.util.Properties;

import javax.management.NotCompliantMBeanException;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import wt.jmx.core.MBeanUtilities;
import wt.jmx.core.SelfAwareMBean;

public class GuavaCacheFactory<K, V> {
	protected final String area;
	protected final String description;
	protected final boolean isSingle;
	/** The cache's alias in the settings: the simple name of the area (the cache manager's class). */
	protected final String shortName;

	public GuavaCacheFactory(String area, String description, boolean isSingle) {
		this.area = area;
		this.description = description;
		this.isSingle = isSingle;
		this.shortName = area.substring(area.lastIndexOf('.') + 1);
	}

	/** The configured builder specification, or null. */
	protected String getCacheBuilderSpec() {
		final String baseKey = "wt.cache." + shortName + ".spec";
		final Properties p = MBeanUtilities.getProperties();
		String spec = p.getProperty(addServerTypeToPropKey(baseKey));
		return spec != null ? spec : p.getProperty(baseKey);
	}

	protected int getInitialCapacity(String name, int defaultValue) {
		final String key = "wt.cache." + name + ".initialCapacity";
		return getProperty(MBeanUtilities.getProperties(), defaultValue, new String[] { addServerTypeToPropKey(key), key });
	}

	protected int getConcurrencyLevel(String name, int defaultValue) {
		final String key = "wt.cache." + name + ".concurrencyLevel";
		return getProperty(MBeanUtilities.getProperties(), defaultValue, new String[] { addServerTypeToPropKey(key), key });
	}

	/** The key qualified by the server type of this JVM (wt.manager.serviceName), when one is set. */
	protected static String addServerTypeToPropKey(String key) {
		final String type = System.getProperty("wt.manager.serviceName");
		return type == null ? key : key + "." + type;
	}

	/** The integer value of the first of the keys that is set, else the default. */
	protected static int getProperty(Properties props, int defaultValue, String[] keys) {
		for (String k : keys) {
			String v = props.getProperty(k);
			if (v != null) {
				try {
					return Integer.parseInt(v.trim());
				} catch (NumberFormatException e) {
					// next key
				}
			}
		}
		return defaultValue;
	}

	protected SelfAwareMBean createMBean(Cache<K, V> cache, int version, String md) throws NotCompliantMBeanException {
		return new GuavaCacheMonitorMBean(cache);
	}

	/** Builds the cache from the specification and answers its map. */
	public Map<K, V> createCacheMap() throws NotCompliantMBeanException {
		final String spec = getCacheBuilderSpec();
		final Cache<K, V> cache = (Cache<K, V>) (spec == null ? CacheBuilder.newBuilder() : CacheBuilder.from(spec)).build();
		createMBean(cache, 1, description);
		return cache.asMap();
	}
}
