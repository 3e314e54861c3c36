// Stand-in for the platform's scheduling service.
package wt.scheduler;

import wt.util.WTException;

public interface SchedulingService {
	int fireDueItems() throws WTException;
}
