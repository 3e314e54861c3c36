// Stand-in for the platform's queue service: queues and entries are stored objects; once started,
// the service runs each due READY entry of an enabled schedule queue as its principal, in its own
// transaction and method context, then deletes it (COMPLETED) or marks it FAILED with the error.
package wt.queue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.org.WTPrincipal;
import wt.pom.Transaction;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.ManagerException;
import wt.services.StandardManager;
import wt.session.SessionContext;
import wt.util.WTException;
import wt.util.WTProperties;

public class StandardQueueService extends StandardManager implements QueueService {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(StandardQueueService.class.getName());
	private static volatile StandardQueueService instance;
	private transient volatile Thread runner;

	public static StandardQueueService newStandardQueueService() throws WTException {
		StandardQueueService s = new StandardQueueService();
		s.initialize();
		instance = s;
		return s;
	}

	static StandardQueueService getDefault() {
		StandardQueueService s = instance;
		if (s == null) {
			synchronized (StandardQueueService.class) {
				if (instance == null) {
					instance = new StandardQueueService();
				}
				s = instance;
			}
		}
		return s;
	}

	@Override
	protected synchronized void performStartupProcess() throws ManagerException {
		super.performStartupProcess();
		long interval;
		try {
			interval = WTProperties.getLocalProperties().getProperty("wt.queue.pollInterval", 5L) * 1000L;
		} catch (java.io.IOException e) {
			interval = 5000L;
		}
		startDrivers();
		final long sleep = interval;
		// This stub's polling thread runs only schedule queue entries. Entries of a processing
		// queue are never run here, though the platform's queue service does process them. The
		// interval stored by setInterval is never read; one global poll interval paces everything.
		runner = new Thread(() -> {
			while (isStarted()) {
				try {
					runDueEntries();
				} catch (Throwable t) {
					LOGGER.error("Queue processing failed", t);
				}
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "QueueService");
		runner.setDaemon(true);
		runner.start();
	}

	/**
	 * For each setting wt.queue.driver.<queue name>=<driver class>: makes the schedule queue if it
	 * is missing and hands it to the driver's static initialize(WtQueue).
	 */
	private void startDrivers() {
		try {
			WTProperties props = WTProperties.getLocalProperties();
			for (String key : props.stringPropertyNames()) {
				if (!key.startsWith("wt.queue.driver.")) {
					continue;
				}
				String queueName = key.substring("wt.queue.driver.".length());
				String driver = props.getProperty(key).trim();
				try {
					WtQueue queue = getQueue(queueName, ScheduleQueue.class);
					if (queue == null) {
						queue = createScheduleQueue(queueName, true);
					}
					Class.forName(driver).getMethod("initialize", WtQueue.class).invoke(null, queue);
				} catch (InvocationTargetException e) {
					LOGGER.error("Queue driver " + driver + " of " + queueName + " failed", e.getTargetException());
				} catch (ReflectiveOperationException | WTException e) {
					LOGGER.error("Queue driver " + driver + " of " + queueName + " failed", e);
				}
			}
		} catch (java.io.IOException e) {
			LOGGER.error("Queue drivers not read", e);
		}
	}

	@Override
	protected synchronized void performShutdownProcess() throws ManagerException {
		super.performShutdownProcess();
		if (runner != null) {
			runner.interrupt();
		}
	}

	@Override
	public WtQueue getQueue(String name, Class queueClass) throws WTException {
		QuerySpec qs = new QuerySpec(queueClass);
		qs.appendWhere(new SearchCondition(queueClass, WtQueue.NAME, SearchCondition.EQUAL, name), new int[] { 0 });
		QueryResult qr = PersistenceServerHelper.manager.query(qs);
		return qr.hasMoreElements() ? (WtQueue) qr.nextElement() : null;
	}

	public ScheduleQueue createScheduleQueue(String name, boolean enabled) throws WTException {
		if (getQueue(name, WtQueue.class) != null) {
			throw new WTException("wt.queue.queueResource", "QUEUE_EXISTS", new Object[] { name });
		}
		return (ScheduleQueue) PersistenceHelper.manager.store(new ScheduleQueue(name, enabled));
	}

	@Override
	public ProcessingQueue getQueue(String name) throws WTException {
		return (ProcessingQueue) getQueue(name, ProcessingQueue.class);
	}

	@Override
	public ProcessingQueue createQueue(String name) throws WTException {
		return createQueue(name, true);
	}

	public ProcessingQueue createQueue(String name, boolean enabled) throws WTException {
		if (getQueue(name, WtQueue.class) != null) {
			throw new WTException("wt.queue.queueResource", "QUEUE_EXISTS", new Object[] { name });
		}
		return (ProcessingQueue) PersistenceHelper.manager.store(new ProcessingQueue(name, enabled));
	}

	@Override
	public boolean isActive(WtQueue queue) throws WTException {
		return queue.isEnabled();
	}

	@Override
	public void startQueue(WtQueue queue) throws WTException {
		queue.setEnabled(true);
		PersistenceServerHelper.manager.update(queue);
	}

	@Override
	public void deleteEntries(WtQueue queue) throws WTException {
		QuerySpec qs = new QuerySpec(ScheduleQueueEntry.class);
		qs.appendWhere(new SearchCondition(ScheduleQueueEntry.class, "queueRef.key.id", SearchCondition.EQUAL,
				queue.getPersistInfo().getObjectIdentifier().getId()), new int[] { 0 });
		QueryResult qr = PersistenceServerHelper.manager.query(qs);
		while (qr.hasMoreElements()) {
			PersistenceHelper.manager.delete((ScheduleQueueEntry) qr.nextElement());
		}
	}

	@Override
	public void setInterval(ProcessingQueue queue, long interval) throws WTException {
		queue.interval = interval;
		PersistenceServerHelper.manager.update(queue);
	}

	@Override
	public void setExceptionRetries(WtQueue queue, String retries) throws WTException {
		queue.exceptionRetries = retries;
		PersistenceServerHelper.manager.update(queue);
	}

	@Override
	public void deleteEntry(WtQueue queue, ScheduleQueueEntry entry) throws WTException {
		PersistenceHelper.manager.delete(entry);
	}

	/** Runs every due READY entry of the enabled schedule queues; answers how many ran. */
	public int runDueEntries() throws WTException {
		QuerySpec qs = new QuerySpec(ScheduleQueueEntry.class);
		qs.appendWhere(new SearchCondition(ScheduleQueueEntry.class, "scheduleTime", SearchCondition.LESS_THAN_OR_EQUAL,
				new Timestamp(System.currentTimeMillis())), new int[] { 0 });
		qs.appendAnd();
		qs.appendWhere(new SearchCondition(ScheduleQueueEntry.class, "statusInfo.code", SearchCondition.EQUAL, StatusInfo.READY),
				new int[] { 0 });
		QueryResult qr = PersistenceServerHelper.manager.query(qs);
		List<ScheduleQueueEntry> due = new ArrayList<>();
		while (qr.hasMoreElements()) {
			ScheduleQueueEntry e = (ScheduleQueueEntry) qr.nextElement();
			WtQueue queue = (WtQueue) e.getQueueRef().getObject();
			if (queue.isEnabled()) {
				due.add(e);
			}
		}
		for (ScheduleQueueEntry e : due) {
			run(e);
		}
		return due.size();
	}

	private void run(ScheduleQueueEntry entry) throws WTException {
		entry.setStatusInfo(StatusInfo.newStatusInfo(StatusInfo.EXECUTING));
		PersistenceServerHelper.manager.update(entry);
		SessionContext previous = SessionContext.newContext();
		wt.method.MethodContext context = new wt.method.MethodContext(
				entry.getPrincipalRef() == null ? null : entry.getPrincipalRef().getName(), null);
		Throwable failure = null;
		Transaction trx = new Transaction();
		try {
			if (entry.getPrincipalRef() != null) {
				SessionContext.setEffectivePrincipal((WTPrincipal) entry.getPrincipalRef().getObject());
			}
			wt.scheduler.StandardSchedulingService.entryStarting(entry);
			trx.start();
			Method m = Class.forName(entry.getTargetClass()).getMethod(entry.getTargetMethod(), entry.getArgTypes());
			m.invoke(null, entry.getArgs());
			trx.commit();
			trx = null;
		} catch (InvocationTargetException e) {
			failure = e.getTargetException();
		} catch (ReflectiveOperationException | WTException | RuntimeException e) {
			failure = e;
		} finally {
			if (trx != null) {
				trx.rollback();
			}
			context.unregister();
			SessionContext.setContext(previous);
		}
		wt.scheduler.StandardSchedulingService.entryEnded(entry, failure);
		if (failure == null) {
			PersistenceHelper.manager.delete(entry);
		} else {
			fail(entry, failure);
		}
	}

	/**
	 * Here the first error is final: the entry is marked FAILED and the exceptionRetries value
	 * stored by setExceptionRetries is never read. The platform instead retries a failing entry
	 * according to that setting.
	 */
	private void fail(ScheduleQueueEntry entry, Throwable t) throws WTException {
		LOGGER.error("Queue entry " + entry + " failed", t);
		entry.setStatusInfo(new StatusInfo(StatusInfo.FAILED, String.valueOf(t)));
		PersistenceServerHelper.manager.update(entry);
	}

	public java.util.Enumeration queueEntries(ScheduleQueue queue) throws WTException {
		java.util.Vector entries = new java.util.Vector();
		QueryResult qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) new QuerySpec(ScheduleQueueEntry.class));
		while (qr.hasMoreElements()) {
			ScheduleQueueEntry e = (ScheduleQueueEntry) qr.nextElement();
			if (e.getQueueRef() != null && PersistenceHelper.isEquivalent(e.getQueueRef().getObject(), queue)) {
				entries.add(e);
			}
		}
		return entries.elements();
	}
}
