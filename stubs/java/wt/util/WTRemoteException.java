// Stand-in for the platform's remote exception factory.
package wt.util;

import java.rmi.RemoteException;

public class WTRemoteException extends RemoteException {
	private static final long serialVersionUID = 1L;

	public WTRemoteException(String message, Throwable cause) {
		super(message, cause);
	}

	public static RemoteException newRemoteException(String message, Throwable cause) {
		return new WTRemoteException(message, cause);
	}
}
