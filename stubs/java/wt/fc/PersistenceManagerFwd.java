// Part of the persistence stand-in: the persistence manager (and the organization service) as a client sees it. In a tool logged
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
	private static final Class[] INVOKE_TYPES = { String.class, String.class, Class[].class, Object[].class };
	/** The local implementations of the forwarded services, by class name. */
	private static final java.util.Map<String, Object> LOCALS = new java.util.concurrent.ConcurrentHashMap<>();

	private PersistenceManagerFwd() {
	}

	static PersistenceManager newManager() {
		return forward(PersistenceManager.class, StandardPersistenceManager.getInstance());
	}

	/**
	 * A service as a client sees it, forwarded as the persistence manager is: the calls of a tool logged in to the
	 * method server run there on the implementation of the local's class; elsewhere on the local.
	 */
	public static <T> T forward(Class<T> serviceInterface, T local) {
		LOCALS.put(local.getClass().getName(), local);
		InvocationHandler handler = (proxy, m, args) -> {
			if (m.getDeclaringClass() == Object.class) {
				return m.invoke(local, args);
			}
			if (RemoteMethodServer.ServerFlag
					|| (RemoteMethodServer.getDefault().getUserName() == null && System.getProperty("wt.auth.user") == null)) {
				return call(local, m, args);
			}
			wt.auth.Authentication.getUserName(); // a tool given its user (-Dwt.auth.user) logs in at its first call

			try {
				return RemoteMethodServer.getDefault().invoke("invoke", PersistenceManagerFwd.class.getName(), null, INVOKE_TYPES,
						new Object[] { local.getClass().getName(), m.getName(), m.getParameterTypes(), args });
			} catch (InvocationTargetException e) {
				Throwable t = e.getTargetException();
				throw t instanceof WTException || t instanceof RuntimeException ? t : new WTException(t);
			} catch (RemoteException e) {
				throw new WTException(e, "wt.fc.fcResource", "0", new Object[] { m.getName() });
			}
		};
		return serviceInterface.cast(Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class[] { serviceInterface }, handler));
	}

	private static Object call(Object local, Method m, Object[] args) throws Throwable {
		try {
			return m.invoke(local, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}

	/** Runs a forwarded service's method in the method server for a client (a new implementation when none is made yet). */
	public static Object invoke(String localClass, String methodName, Class[] types, Object[] args) throws Throwable {
		Object local = LOCALS.get(localClass);
		if (local == null) {
			local = Class.forName(localClass).getDeclaredConstructor().newInstance();
		}
		return call(local, local.getClass().getMethod(methodName, types), args);
	}
}
