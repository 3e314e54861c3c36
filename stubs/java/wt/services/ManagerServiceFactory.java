// Stand-in for the platform's access to the method server's service registry.
package wt.services;

public class ManagerServiceFactory {
	private static final ManagerService defaultService = new ManagerService();

	public static ManagerService getDefault() {
		return defaultService;
	}

	/** The running service registered for the interface (the registry of this method server). */
	public Manager getManager(Class<?> serviceInterface) {
		return defaultService.getManager(serviceInterface);
	}
}
