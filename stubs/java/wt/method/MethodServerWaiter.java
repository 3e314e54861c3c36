// Stand-in for the platform's wait for the method server to be ready: returns once every
// registered service of this method server has been started.
package wt.method;

import wt.services.Manager;
import wt.services.ManagerServiceFactory;

public class MethodServerWaiter {
	public static void waitUntilReady() throws InterruptedException {
		while (!allStarted()) {
			Thread.sleep(200L);
		}
	}

	private static boolean allStarted() {
		for (Manager m : ManagerServiceFactory.getDefault().getManagers()) {
			if (m instanceof wt.services.StandardManager && !((wt.services.StandardManager) m).isStarted()) {
				return false;
			}
		}
		return true;
	}
}
