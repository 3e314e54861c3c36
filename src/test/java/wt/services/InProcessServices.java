package wt.services;

/** Test support: starts a service in this JVM the way the services handler does, and registers it. */
public class InProcessServices {
	public static void start(Class<?> serviceInterface, StandardManager service, boolean startup) throws Exception {
		ManagerServiceFactory.getDefault().addManager(serviceInterface, service);
		if (startup) {
			service.startup();
		}
	}
}
