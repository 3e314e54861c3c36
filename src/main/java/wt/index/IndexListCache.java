package wt.index;

import java.rmi.RemoteException;

import wt.cache.CacheManager;

/**
 * Cache of the index policy lists, keyed by their selector.
 */
public class IndexListCache extends CacheManager {
	private static final long serialVersionUID = 1L;

	public IndexListCache() throws RemoteException {
	}
}
