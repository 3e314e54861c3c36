// Stand-in for the platform's scheduling service.
package wt.scheduler;

import wt.util.WTException;

public interface SchedulingService {
	int fireDueItems() throws WTException;

	ScheduleItem modifyItem(ScheduleItem item) throws WTException;

	void cancelItem(ScheduleItem item) throws WTException;

	void removeItem(ScheduleItem item) throws WTException;

	boolean isQueueEntryActive(ScheduleItem item) throws WTException;

	java.util.Enumeration getItemHistories(ScheduleItem item) throws WTException;
}
