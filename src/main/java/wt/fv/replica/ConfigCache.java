package wt.fv.replica;

import java.rmi.RemoteException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The vault configuration this replica holds for its masters (HostDesc by host name and master
 * URL) and the folder hand-off entries of the store paths. Kept in this method server.
 */
public class ConfigCache {

	private final ConcurrentHashMap<Object, Object> entries = new ConcurrentHashMap<Object, Object>();

	/**
	 * @throws RemoteException declared for caches shared between the method servers of a cluster
	 */
	public ConfigCache() throws RemoteException {
	}

	public Object get(Object key) {
		return key == null ? null : entries.get(key);
	}

	public Object put(Object key, Object value) {
		return value == null ? entries.remove(key) : entries.put(key, value);
	}

	public Object remove(Object key) {
		return entries.remove(key);
	}
}
