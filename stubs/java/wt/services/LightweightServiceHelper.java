// Stand-in for the platform's lightweight service call: runs a static method of a class in the method server.
package wt.services;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import wt.method.RemoteMethodServer;
import wt.util.WTException;

public class LightweightServiceHelper {

	/**
	 * Invokes the static method on the method server (in place when already there) and returns
	 * its result; an exception the method throws is rethrown as it is when it is a WTException.
	 * A tool's first call logs it in (Authentication: -Dwt.auth.user, else the local account).
	 */
	public static Object invoke(String methodName, String className, Class[] argTypes, Object[] args) throws WTException {
		if (!RemoteMethodServer.ServerFlag) {
			wt.auth.Authentication.getUserName();
		}
		try {
			return RemoteMethodServer.getDefault().invoke(methodName, className, null, argTypes, args);
		}
		catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			if (t instanceof WTException) {
				throw (WTException) t;
			}
			throw new WTException(t);
		}
		catch (RemoteException e) {
			throw new WTException(e);
		}
	}
}
