/*
 * Caches entries through CacheManager, synchronizing get and put on the instance so these two
 * calls never overlap on one cache.
 */
package wt.index;

import java.rmi.RemoteException;

import wt.cache.CacheManager;

public class IndexServerStatusCache extends CacheManager{

	private static final long serialVersionUID = 8925968087484178774L;

	public IndexServerStatusCache() throws RemoteException {
	}
	
    @Override
	public synchronized Object get(Object key) {
		return super.get(key);
	}

	@Override
	public synchronized void put(Object key, Object value) {
		super.put(key, value);
	}
}
