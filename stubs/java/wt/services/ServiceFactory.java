// Stand-in for the platform's service lookup: in the method server it gives the running
// service; elsewhere a proxy of the service's @RemoteInterface whose calls go to the method
// server through RemoteMethodServer.
package wt.services;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import wt.method.RemoteAccessProxy;
import wt.method.RemoteInterface;
import wt.method.RemoteMethodServer;

public class ServiceFactory {
	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> serviceInterface) {
		if (RemoteMethodServer.ServerFlag) {
			return (T) getLocalService(serviceInterface);
		}
		if (!serviceInterface.isAnnotationPresent(RemoteInterface.class)) {
			throw new IllegalArgumentException("Not a remote interface: " + serviceInterface.getName());
		}
		final RemoteAccessProxy target = new RemoteAccessProxy(serviceInterface.getName());
		return (T) Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class<?>[] { serviceInterface }, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				switch (method.getName()) {
				case "equals":
					return proxy == args[0];
				case "hashCode":
					return System.identityHashCode(proxy);
				default:
					return "Proxy[" + serviceInterface.getName() + "]";
				}
			}
			try {
				return RemoteMethodServer.getDefault().invoke(method.getName(), null, target, method.getParameterTypes(), args);
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			}
		});
	}

	/** The running service registered for the interface in this JVM. */
	public static Object getLocalService(Class<?> serviceInterface) {
		Manager m = ManagerServiceFactory.getDefault().getManager(serviceInterface);
		if (m == null) {
			throw new IllegalStateException("No service started for " + serviceInterface.getName());
		}
		return m;
	}
}
