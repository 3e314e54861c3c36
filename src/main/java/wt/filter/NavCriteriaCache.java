package wt.filter;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import wt.util.WTException;

/**
 * The criteria a client works with between requests, kept in the method server under a key, one
 * cache per cache id.
 */
public class NavCriteriaCache {
	private static final Map<NavCriteriaCacheId, Map<String, NavigationCriteria>> CACHES = new ConcurrentHashMap<NavCriteriaCacheId, Map<String, NavigationCriteria>>();

	private final Map<String, NavigationCriteria> entries;

	public NavCriteriaCache(NavCriteriaCacheId cacheId) {
		entries = CACHES.computeIfAbsent(cacheId == null ? new NavCriteriaCacheId(null) : cacheId, k -> new ConcurrentHashMap<String, NavigationCriteria>());
	}

	/** Caches the criteria under a new key and returns the key. */
	public String cache(NavigationCriteria navCriteria) throws WTException {
		String key = UUID.randomUUID().toString();
		put(key, navCriteria);
		return key;
	}

	public NavigationCriteria get(String cacheKey) throws WTException {
		return cacheKey == null ? null : entries.get(cacheKey);
	}

	public void put(String cacheKey, NavigationCriteria navCriteria) throws WTException {
		if (navCriteria == null) {
			entries.remove(cacheKey);
		} else {
			entries.put(cacheKey, navCriteria);
		}
	}

	public void remove(String cacheKey) throws WTException {
		entries.remove(cacheKey);
	}
}
