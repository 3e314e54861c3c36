// Part of the method server's call machinery (stand-in): a platform helper's service as a client sees it. In a tool
// logged in to the method server (RemoteMethodServer's user name set, or -Dwt.auth.user) its calls run on the helper's
// service in the method server, as the platform's service proxies do; elsewhere they run on the local service.
package wt.method;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import wt.util.WTException;

public final class HelperServiceFwd implements RemoteAccess {
	private static final Map<String, Object> LOCAL = new ConcurrentHashMap<>();
	private static final Class[] INVOKE_TYPES = { String.class, String.class, String.class, Class[].class, Object[].class };

	private HelperServiceFwd() {
	}

	/** Whether this JVM sends its service calls to the method server: a tool logged in to it. */
	public static boolean toServer() {
		return !RemoteMethodServer.ServerFlag
				&& (RemoteMethodServer.getDefault().getUserName() != null || System.getProperty("wt.auth.user") != null);
	}

	/** The helper's service: the local one, reached through the method server from a tool. */
	public static <T> T of(Class<T> type, Class<?> helper, T local) {
		LOCAL.put(helper.getName(), local);
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, m, args) -> {
			if (m.getDeclaringClass() == Object.class || !toServer()) {
				return call(local, m, args);
			}
			wt.auth.Authentication.getUserName(); // a tool given its user (-Dwt.auth.user) logs in at its first call
			try {
				return RemoteMethodServer.getDefault().invoke("invoke", HelperServiceFwd.class.getName(), null, INVOKE_TYPES,
						new Object[] { helper.getName(), type.getName(), m.getName(), m.getParameterTypes(), args });
			} catch (InvocationTargetException e) {
				Throwable t = e.getTargetException();
				throw t instanceof WTException || t instanceof RuntimeException ? t : new WTException(t);
			} catch (RemoteException e) {
				throw new WTException(e, "wt.fc.fcResource", "0", new Object[] { m.getName() });
			}
		}));
	}

	private static Object call(Object target, Method m, Object[] args) throws Throwable {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}

	/** Runs a call of a tool on the helper's service in the method server. */
	public static Object invoke(String helper, String type, String methodName, Class[] types, Object[] args) throws Throwable {
		Class.forName(helper); // the helper makes its service when it is loaded
		return call(LOCAL.get(helper), Class.forName(type).getMethod(methodName, types), args);
	}
}
