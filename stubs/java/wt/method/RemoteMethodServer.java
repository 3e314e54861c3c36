// Stand-in for the platform's client of the method server: finds a method server through the
// server manager and invokes a server method there (in the method server itself, it calls the
// method directly).
package wt.method;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.rmi.RemoteException;

import wt.manager.RemoteServerManager;
import wt.util.WTProperties;

public class RemoteMethodServer {
	public static boolean ServerFlag = false;
	private static final RemoteMethodServer defaultInstance = new RemoteMethodServer(null);
	private static final ThreadLocal<MethodContextId> activeRequest = new ThreadLocal<>();

	private final URL serverCodebase;
	private volatile MethodServer server;
	private volatile String userName;
	private volatile String password;

	protected RemoteMethodServer(URL serverCodebase) {
		this.serverCodebase = serverCodebase;
	}

	public static RemoteMethodServer getDefault() {
		return defaultInstance;
	}

	public static RemoteMethodServer getInstance(URL serverCodebase) {
		return serverCodebase == null ? defaultInstance : new RemoteMethodServer(serverCodebase);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** The password of the user; the method server takes a trusted host's user name without it. */
	public void setPassword(String password) {
		this.password = password;
	}

	public MethodContextId getActiveRequest() {
		return activeRequest.get();
	}

	public Object invoke(String methodName, String className, Object targetObject, Class[] argTypes, Object[] args)
			throws RemoteException, InvocationTargetException {
		if (ServerFlag) {
			return invokeLocal(methodName, className, targetObject, argTypes, args);
		}
		MethodArgs ma = new MethodArgs();
		ma.targetMethod = methodName;
		ma.targetClass = className;
		ma.targetObject = targetObject;
		ma.argTypes = argTypes != null ? argTypes : new Class[0];
		ma.argObjects = args != null ? args : new Object[0];
		ma.userName = userName != null ? userName : currentPrincipalName();
		ma.methodContextId = new MethodContextId();
		MethodContextId previous = activeRequest.get();
		activeRequest.set(ma.methodContextId);
		try {
			MethodServer ms = getServer(null);
			boolean retried = false;
			while (true) {
				try {
					MethodResult result = (MethodResult) ms.invoke(ma);
					if (result.serverException != null) {
						throw new InvocationTargetException(result.serverException);
					}
					return result.result;
				} catch (ServerLoadException e) {
					ma.redirects++;
					ms = e.getServer();
				} catch (java.rmi.ConnectException | java.rmi.NoSuchObjectException e) {
					if (retried) {
						throw e;
					}
					retried = true;
					ms = getServer(ms);
				} catch (ClassNotFoundException | NoSuchMethodException e) {
					throw new InvocationTargetException(e);
				}
			}
		} finally {
			activeRequest.set(previous);
		}
	}

	/** The name of this client's effective principal, when it has one. */
	private static String currentPrincipalName() {
		wt.org.WTPrincipal p = wt.session.SessionContext.getEffectivePrincipal();
		// a tool logged in through the client authentication setting (-Dwt.auth.user) calls as that user
		return p != null ? p.getName() : System.getProperty("wt.auth.user");
	}

	private synchronized MethodServer getServer(MethodServer knownBad) throws RemoteException {
		if (server == null || server == knownBad) {
			if (knownBad != null) {
				RemoteServerManager.getDefault().reportDeadServer(serviceName(), knownBad);
			}
			MethodServer ms = (MethodServer) RemoteServerManager.getDefault().getServer(serviceName());
			if (ms == null) {
				throw new RemoteException("No " + serviceName() + " is registered with the server manager");
			}
			server = ms;
		}
		return server;
	}

	private static String serviceName() {
		try {
			return WTProperties.getLocalProperties().getProperty("wt.method.serviceName", "MethodServer");
		} catch (Exception e) {
			return "MethodServer";
		}
	}

	private static Object invokeLocal(String methodName, String className, Object targetObject, Class[] argTypes, Object[] args)
			throws RemoteException, InvocationTargetException {
		try {
			Object target = targetObject;
			Class<?> c;
			if (target instanceof RemoteAccessProxy) {
				c = Class.forName(((RemoteAccessProxy) target).getRemoteInterfaceName());
				target = ((RemoteAccessProxy) target).getInvocationTarget();
			} else {
				c = target != null ? target.getClass() : Class.forName(className);
			}
			Method m = c.getMethod(methodName, argTypes != null ? argTypes : new Class[0]);
			m.setAccessible(true);
			return m.invoke(target, args);
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
			throw new RemoteException(e.toString(), e);
		}
	}
}
