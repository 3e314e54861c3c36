// Stand-in for the platform's access to the method server's service registry.
package wt.services;

public class ManagerServiceFactory {
	private static final ManagerService defaultService = new ManagerService();

	public static ManagerService getDefault() {
		return defaultService;
	}
}
