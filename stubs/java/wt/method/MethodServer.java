// Stand-in for the platform's method server remote interface.
package wt.method;

import java.rmi.RemoteException;

import wt.manager.ManagedServer;

public interface MethodServer extends ManagedServer {
	MethodResult invoke(MethodArgs args) throws RemoteException, ClassNotFoundException, NoSuchMethodException, ServerLoadException;

	MethodServerInfo getInfo() throws RemoteException;
}
