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

	private static volatile StandardSchedulingService instance;

	public static StandardSchedulingService newStandardSchedulingService() throws WTException {
		StandardSchedulingService s = new StandardSchedulingService();
		s.initialize();
		instance = s;
		return s;
	}

	static synchronized StandardSchedulingService getDefault() {
		if (instance == null) {
			instance = new StandardSchedulingService();
		}
		return instance;
	}

	/** The stored item of the name on the queue, or null. */
	public static ScheduleItem retrieveScheduleItem(String itemName, String queueName) throws WTException {
		QuerySpec qs = new QuerySpec(ScheduleItem.class);
		qs.appendWhere(new SearchCondition(ScheduleItem.class, ScheduleItem.ITEM_NAME, SearchCondition.EQUAL, itemName), new int[] { 0 });
		qs.appendAnd();
		qs.appendWhere(new SearchCondition(ScheduleItem.class, "queueName", SearchCondition.EQUAL, queueName), new int[] { 0 });
		QueryResult qr = PersistenceServerHelper.manager.query(qs);
		return qr.hasMoreElements() ? (ScheduleItem) qr.nextElement() : null;
	}

	/** Stores the changed item; one without a next time is next due at its start date. */
	@Override
	public ScheduleItem modifyItem(ScheduleItem item) throws WTException {
		if (item.getNextTime() == null) {
			item.setNextTime(item.getStartDate() != null ? item.getStartDate() : new Timestamp(System.currentTimeMillis()));
		}
		return (ScheduleItem) PersistenceHelper.manager.save(item);
	}

	/** Ends the item's runs: it is not fired again. */
	@Override
	public void cancelItem(ScheduleItem item) throws WTException {
		item.setToBeRun(item.getCurrentRunCount());
		PersistenceHelper.manager.modify(item);
	}

	/** Deletes the item and its histories. */
	@Override
	public void removeItem(ScheduleItem item) throws WTException {
		for (java.util.Enumeration e = getItemHistories(item); e.hasMoreElements();) {
			PersistenceHelper.manager.delete((ScheduleHistory) e.nextElement());
		}
		PersistenceHelper.manager.delete(item);
	}

	/** True while a run of the item waits on its queue or executes. */
	@Override
	public boolean isQueueEntryActive(ScheduleItem item) throws WTException {
		// an item waiting for its next run holds a READY entry on its queue
		if (PersistenceHelper.isPersistent(item) && item.getNextTime() != null
				&& (item.getToBeRun() < 0 || item.getCurrentRunCount() < item.getToBeRun())) {
			return true;
		}
		for (java.util.Enumeration e = getItemHistories(item); e.hasMoreElements();) {
			String code = ((ScheduleHistory) e.nextElement()).getInstanceStatus().getCode();
			if (code.equals("READY") || code.equals("EXECUTING")) {
				return true;
			}
		}
		return false;
	}

	/** The histories of the item's runs, oldest first. */
	@Override
	public java.util.Enumeration getItemHistories(ScheduleItem item) throws WTException {
		QuerySpec qs = new QuerySpec(ScheduleHistory.class);
		qs.appendWhere(new SearchCondition(ScheduleHistory.class, "scheduleItemRef.key.id", SearchCondition.EQUAL,
				PersistenceHelper.getObjectIdentifier(item).getId()), new int[] { 0 });
		qs.appendOrderBy(new wt.query.OrderBy(new wt.query.ClassAttribute(ScheduleHistory.class, "thePersistInfo.theObjectIdentifier.id"), false),
				new int[] { 0 });
		return PersistenceServerHelper.manager.query(qs);
	}

	/** Marks the run of a queue entry started (its history EXECUTING). */
	public static void entryStarting(wt.queue.ScheduleQueueEntry entry) throws WTException {
		ScheduleHistory h = history(entry);
		if (h != null) {
			h.instanceStatus = SchedStatusInfo.newSchedStatusInfo("EXECUTING");
			h.startTime = new Timestamp(System.currentTimeMillis());
			PersistenceServerHelper.manager.update(h);
		}
	}

	/** Marks the run of a queue entry ended: FAILED, or COMPLETED unless the method set a status itself. */
	public static void entryEnded(wt.queue.ScheduleQueueEntry entry, Throwable failure) throws WTException {
		ScheduleHistory h = history(entry);
		if (h == null) {
			return;
		}
		h = (ScheduleHistory) PersistenceHelper.manager.refresh(h);
		if (failure != null) {
			h.instanceStatus = SchedStatusInfo.newSchedStatusInfo("FAILED");
		} else if ("EXECUTING".equals(h.instanceStatus.getCode())) {
			h.instanceStatus = SchedStatusInfo.newSchedStatusInfo("COMPLETED");
		}
		if (h.completionTime == null) {
			h.completionTime = new Timestamp(System.currentTimeMillis());
		}
		PersistenceServerHelper.manager.update(h);
	}

	private static ScheduleHistory history(wt.queue.ScheduleQueueEntry entry) {
		Object[] args = entry.getArgs();
		return args.length > 0 && args[args.length - 1] instanceof ScheduleHistory ? (ScheduleHistory) args[args.length - 1] : null;
	}

	/**
	 * Stores the item unless an item of the same name is stored already (then that one is
	 * answered). An item without a next time is first due at its start date.
	 */
	public static synchronized ScheduleItem addItemUnique(ScheduleItem item, ScheduleMethodArg[] methodArgs, Object unused) throws WTException {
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
		if (methodArgs != null) {
			ScheduleMethodArg[] sorted = methodArgs.clone();
			java.util.Arrays.sort(sorted, (x, y) -> Integer.compare(x.getSequenceNumber(), y.getSequenceNumber()));
			item.methodArgs = sorted;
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

	/**
	 * The parameter types of a run: the item's arguments and, when the method takes one more
	 * parameter of a history type, that type (the run's history is passed there).
	 */
	private static Class[] argTypes(ScheduleItem item) throws WTException {
		try {
			ScheduleMethodArg[] args = item.getMethodArgs();
			Class[] types = new Class[args.length];
			for (int i = 0; i < args.length; i++) {
				types[i] = args[i].getArgType();
			}
			Class history = historyType(item, types);
			if (history == null) {
				return types;
			}
			Class[] withHistory = java.util.Arrays.copyOf(types, types.length + 1);
			withHistory[types.length] = history;
			return withHistory;
		} catch (ClassNotFoundException e) {
			throw new WTException(e);
		}
	}

	private static Class historyType(ScheduleItem item, Class[] types) throws WTException {
		try {
			for (java.lang.reflect.Method m : Class.forName(item.getTargetClass()).getMethods()) {
				Class[] p = m.getParameterTypes();
				if (m.getName().equals(item.getTargetMethod()) && p.length == types.length + 1 && ScheduleHistory.class.isAssignableFrom(p[types.length])) {
					return p[types.length];
				}
			}
			return null;
		} catch (ClassNotFoundException e) {
			throw new WTException(e);
		}
	}

	/** The argument values of a run; a history parameter gets a new stored history of the run (READY). */
	private static Object[] argValues(ScheduleItem item) throws WTException {
		ScheduleMethodArg[] args = item.getMethodArgs();
		Class[] types = argTypes(item);
		Object[] values = new Object[types.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = args[i].getArgValue();
		}
		if (types.length > args.length) {
			ScheduleHistory h;
			try {
				h = (ScheduleHistory) types[args.length].getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new WTException(e);
			}
			h.scheduleItemRef = wt.fc.ObjectReference.newObjectReference(item);
			h.instanceStatus = SchedStatusInfo.newSchedStatusInfo("READY");
			values[args.length] = PersistenceHelper.manager.store(h);
		}
		return values;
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
			queue.addEntry(principal, item.getTargetMethod(), item.getTargetClass(), argTypes(item), argValues(item), new Timestamp(now));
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
