// Part of the persistence stand-in: the persistence manager as a client sees it. In the method
// server (RemoteMethodServer.ServerFlag) calls go to the local manager; in a tool they are sent to
// the method server, which runs them on its manager. A JVM that reaches no server manager (a test,
// a stand-alone run) keeps its objects itself.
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
			if (RemoteMethodServer.ServerFlag || standAlone) {
				return call(m, args);
			}
			try {
				return RemoteMethodServer.getDefault().invoke("invoke", PersistenceManagerFwd.class.getName(), null, INVOKE_TYPES,
						new Object[] { m.getName(), m.getParameterTypes(), args });
			} catch (InvocationTargetException e) {
				Throwable t = e.getTargetException();
				throw t instanceof WTException || t instanceof RuntimeException ? t : new WTException(t);
			} catch (RemoteException e) {
				if (!noServerManager(e)) {
					throw new WTException(e, "wt.fc.fcResource", "0", new Object[] { m.getName() });
				}
				standAlone = true;
				org.apache.log4j.Logger.getLogger(PersistenceManagerFwd.class).info("No server manager reachable: objects are kept in this JVM");
				return call(m, args);
			}
		};
		return (PersistenceManager) Proxy.newProxyInstance(PersistenceManager.class.getClassLoader(), new Class[] { PersistenceManager.class },
				handler);
	}

	private static volatile boolean standAlone;

	/** True when the failure is that no server manager listens (connection refused or not bound). */
	private static boolean noServerManager(Throwable t) {
		for (; t != null; t = t.getCause()) {
			if (t instanceof java.rmi.ConnectException || t instanceof java.rmi.NotBoundException) {
				return true;
			}
		}
		return false;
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
