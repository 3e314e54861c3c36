// Stand-in for the platform's scheduling service: schedule items are stored objects; once started,
// the service puts each due item's method on the item's schedule queue as its principal and moves
// the item to its next time (or ends it after its number of runs).
package wt.scheduler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.org.WTPrincipal;
import wt.queue.QueueHelper;
import wt.queue.ScheduleQueue;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.ManagerException;
import wt.services.StandardManager;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTProperties;

public class StandardSchedulingService extends StandardManager implements SchedulingService {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(StandardSchedulingService.class.getName());
	private transient volatile Thread runner;

	public static StandardSchedulingService newStandardSchedulingService() throws WTException {
		StandardSchedulingService s = new StandardSchedulingService();
		s.initialize();
		return s;
	}

	/**
	 * Stores the item unless an item of the same name is stored already (then that one is
	 * answered). An item without a next time is first due at its start date.
	 */
	public static synchronized ScheduleItem addItemUnique(ScheduleItem item, Object methodArgs, Object unused) throws WTException {
		QuerySpec qs = new QuerySpec(ScheduleItem.class);
		qs.appendWhere(new SearchCondition(ScheduleItem.class, ScheduleItem.ITEM_NAME, SearchCondition.EQUAL, item.getItemName()),
				new int[] { 0 });
		QueryResult qr = PersistenceServerHelper.manager.query(qs);
		if (qr.hasMoreElements()) {
			return (ScheduleItem) qr.nextElement();
		}
		if (item.getNextTime() == null) {
			item.setNextTime(item.getStartDate() != null ? item.getStartDate() : new Timestamp(System.currentTimeMillis()));
		}
		return (ScheduleItem) PersistenceHelper.manager.store(item);
	}

	@Override
	protected synchronized void performStartupProcess() throws ManagerException {
		super.performStartupProcess();
		long interval;
		try {
			interval = WTProperties.getLocalProperties().getProperty("wt.scheduler.pollInterval", 5L) * 1000L;
		} catch (java.io.IOException e) {
			interval = 5000L;
		}
		final long sleep = interval;
		runner = new Thread(() -> {
			while (isStarted()) {
				try {
					fireDueItems();
				} catch (Throwable t) {
					LOGGER.error("Scheduling failed", t);
				}
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "SchedulingService");
		runner.setDaemon(true);
		runner.start();
	}

	@Override
	protected synchronized void performShutdownProcess() throws ManagerException {
		super.performShutdownProcess();
		if (runner != null) {
			runner.interrupt();
		}
	}

	/** Puts each due item on its queue and moves it on; answers how many fired. */
	@Override
	public int fireDueItems() throws WTException {
		long now = System.currentTimeMillis();
		QuerySpec qs = new QuerySpec(ScheduleItem.class);
		qs.appendWhere(new SearchCondition(ScheduleItem.class, "nextTime", SearchCondition.LESS_THAN_OR_EQUAL, new Timestamp(now)),
				new int[] { 0 });
		QueryResult qr = PersistenceServerHelper.manager.query(qs);
		List<ScheduleItem> due = new ArrayList<>();
		while (qr.hasMoreElements()) {
			ScheduleItem item = (ScheduleItem) qr.nextElement();
			if (item.toBeRun < 0 || item.currentRunCount < item.toBeRun) {
				due.add(item);
			}
		}
		for (ScheduleItem item : due) {
			ScheduleQueue queue = (ScheduleQueue) QueueHelper.manager.getQueue(item.getQueueName(), ScheduleQueue.class);
			if (queue == null) {
				LOGGER.error("Schedule item " + item.getItemName() + ": no schedule queue " + item.getQueueName());
				continue;
			}
			WTPrincipal principal = item.getPrincipalRef() != null ? (WTPrincipal) item.getPrincipalRef().getObject()
					: SessionHelper.manager.getAdministrator();
			queue.addEntry(principal, item.getTargetMethod(), item.getTargetClass(), new Class[0], new Object[0], new Timestamp(now));
			item.currentRunCount++;
			long next = item.getNextTime().getTime();
			long period = item.periodMillis();
			if (period > 0) {
				while (next <= now) {
					next += period;
				}
			}
			item.setNextTime(new Timestamp(next));
			PersistenceServerHelper.manager.update(item);
		}
		return due.size();
	}
}
