// Stand-in for the platform's notification service: the service NotificationHelper.manager names
// (registered in service.properties); it offers no operations beyond the stand-in interface.
package wt.notify;

import wt.services.StandardManager;
import wt.util.WTException;

public class StandardNotificationManager extends StandardManager implements NotificationManager {
	private static final long serialVersionUID = 1L;

	public static StandardNotificationManager newStandardNotificationManager() throws WTException {
		StandardNotificationManager instance = new StandardNotificationManager();
		instance.initialize();
		return instance;
	}
}
