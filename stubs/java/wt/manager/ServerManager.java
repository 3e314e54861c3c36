// Stand-in for the platform's server manager remote interface.
package wt.manager;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

public interface ServerManager extends ManagedServer {
	void registerServer(String name, Remote server) throws RemoteException;

	Remote getServer(String name, int count) throws RemoteException;

	Remote getNextServer(String name, Remote currentServer) throws RemoteException;

	Vector getAllServers(String name) throws RemoteException;

	void reportDeadServer(String name, Remote server, Exception reason) throws RemoteException;

	ServerManagerInfo getInfo() throws RemoteException;

	ServerManager getMaster(ServerManager serverManager) throws RemoteException;
}
