// Stand-in for the platform's remote cache peer interface.
package wt.cache;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CacheServer extends Remote {
	Object getEntry(Object key) throws RemoteException;

	void put(Object key, Object value) throws RemoteException;

	void remove(Object key) throws RemoteException;

	void putLocal(Object key, Object value) throws RemoteException;

	void removeLocal(Object key) throws RemoteException;

	int registerSlave(CacheServer slave) throws RemoteException;

	void ping() throws RemoteException;

	void reset() throws RemoteException;
}
