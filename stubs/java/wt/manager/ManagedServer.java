// Stand-in for the platform's interface of servers that a server manager manages.
package wt.manager;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ManagedServer extends Remote {
	void ping() throws RemoteException;

	void stop() throws RemoteException;
}
