// Stand-in for the platform's method server remote interface.
package wt.method;

import java.rmi.RemoteException;

import wt.manager.ManagedServer;

public interface MethodServer extends ManagedServer {
	/** The result (a MethodResult) runs the method while it is written back to the caller. */
	java.io.Externalizable invoke(MethodArgs args) throws RemoteException, ClassNotFoundException, NoSuchMethodException, ServerLoadException;

	MethodServerInfo getInfo() throws RemoteException;
}
