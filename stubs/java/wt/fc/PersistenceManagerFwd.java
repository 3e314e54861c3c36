// Part of the persistence stand-in: the persistence manager as a client sees it. In a tool logged
// in to the method server (RemoteMethodServer's user name set, or -Dwt.auth.user) calls are sent to the method
// server, which runs them on its manager; in the method server (RemoteMethodServer.ServerFlag) and
// in any other JVM (a test, a stand-alone run) the JVM keeps its objects itself.
package wt.fc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;

import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.util.WTException;

public final class PersistenceManagerFwd implements RemoteAccess {
	private static final Class[] INVOKE_TYPES = { String.class, Class[].class, Object[].class };

	private PersistenceManagerFwd() {
	}

	static PersistenceManager newManager() {
		InvocationHandler handler = (proxy, m, args) -> {
			if (m.getDeclaringClass() == Object.class) {
				return m.invoke(StandardPersistenceManager.getInstance(), args);
			}
			if (!wt.method.HelperServiceFwd.toServer()) {
				return call(m, args);
			}
			wt.auth.Authentication.getUserName(); // a tool given its user (-Dwt.auth.user) logs in at its first call

			try {
				return RemoteMethodServer.getDefault().invoke("invoke", PersistenceManagerFwd.class.getName(), null, INVOKE_TYPES,
						new Object[] { m.getName(), m.getParameterTypes(), args });
			} catch (InvocationTargetException e) {
				Throwable t = e.getTargetException();
				throw t instanceof WTException || t instanceof RuntimeException ? t : new WTException(t);
			} catch (RemoteException e) {
				throw new WTException(e, "wt.fc.fcResource", "0", new Object[] { m.getName() });
			}
		};
		return (PersistenceManager) Proxy.newProxyInstance(PersistenceManager.class.getClassLoader(), new Class[] { PersistenceManager.class },
				handler);
	}

	private static Object call(Method m, Object[] args) throws Throwable {
		try {
			return m.invoke(StandardPersistenceManager.getInstance(), args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}

	/** Runs a persistence manager method in the method server for a client. */
	public static Object invoke(String methodName, Class[] types, Object[] args) throws Throwable {
		return call(PersistenceManager.class.getMethod(methodName, types), args);
	}
}
