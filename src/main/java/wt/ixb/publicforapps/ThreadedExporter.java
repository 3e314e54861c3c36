/*
 * Exports a list of jobs on a worker thread, in list order, through a shared Exporter, after first
 * installing the caller's method-context entries. A job can wait on a latch before it runs and
 * counts down its own latch when it ends, so jobs spread over several threads can be ordered. The
 * shared countDownLatch is counted down once when the whole run ends, whether it succeeded or not.
 */
package wt.ixb.publicforapps;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

import wt.fc.collections.WTHashSet;
import wt.ixb.publicforhandlers.LogHelper;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.util.WTException;

public class ThreadedExporter<D> implements Callable {
	
	private final static Logger LOGGER = LogR.getLogger(ThreadedExporter.class.getName());
	private final Exporter implExporter;
	private final LinkedList<SimpleExportImportJob<D>> objsToExportList;
	private final CountDownLatch countDownLatch;
	private final Map<Object,Object> mcMap;
	
	public ThreadedExporter (Exporter implExporter, LinkedList<SimpleExportImportJob<D>> objsToExportList, CountDownLatch countDownLatch, Map<Object,Object> mcMap) {
		this.implExporter = implExporter;
		this.objsToExportList = objsToExportList;
		this.countDownLatch = countDownLatch;
		this.mcMap = mcMap;
	}
	
	@Override
	public Object call() throws WTException, InterruptedException {
		boolean isIXBStarted = false;
		boolean isSuccess = false;
		
		// The context is copied before any work so that exporter calls on this thread see the
		// caller's method-context values.
		copyMethodContext();
		
		try {
			threadLog("Starting export");
			for (SimpleExportImportJob<D> exportJob : objsToExportList) {
				processExportJob(exportJob);
			}
			isSuccess =  true;
			
		} finally {
			LogHelper.finishIxbLogEnvironment(isIXBStarted);
			// Counting down in finally releases whoever waits on the shared latch even if a job
			// throws.
			countDownLatch.countDown();
			// When the interrupt flag is set, this InterruptedException replaces both a normal
			// return and any exception thrown by the loop.
			if(Thread.currentThread().isInterrupted()) {
				throw new InterruptedException ("Thread interrupted - due to interruption send by calling thread most probably due to exception in other thread!!! Exception stack trace (if any) for this thread can be ignored");
			}
		}
		
		return isSuccess;
	}

	private void copyMethodContext() {
		MethodContext.getContext().putAll(mcMap);
	}

	private void processExportJob(SimpleExportImportJob<D> exportJob) throws WTException, InterruptedException {
		try {
			if (exportJob.getWaitLatch()!=null) {
				// Blocks until the job this one depends on counts down; an interrupt here ends
				// this thread's whole run.
				exportJob.getWaitLatch().await();
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(getThreadLogMsg("Starting export - job:" + exportJob));
			}
			// For an empty job, export is skipped, but its latch is still counted down and its
			// count logged.
			WTHashSet toExport = new WTHashSet(exportJob.getJobs());
			if (!toExport.isEmpty()) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Collection size: "+toExport.size() +" Memory: Total/Free - ");
				}
			}
			if (!toExport.isEmpty()) {
				if (LOGGER.isTraceEnabled()) {
					Map<String, Integer> summary = new HashMap<String, Integer>(1);
					// At trace level, builds a map from class name to the number of objects of
					// that class, e.g. {A=3, B=1}.
					for (Iterator iterator = toExport.classIterator(); iterator.hasNext();) {
						Class<D> objClazz = (Class<D>)iterator.next();
						summary.put(objClazz.getName(), toExport.subCollection(objClazz).size());
					}
					LOGGER.trace("Export job - Object type/class summary: " + summary);
				}
				implExporter.prepareAndExport(toExport);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(getThreadLogMsg("Finished export - job:" + exportJob));
				}
			}
		} finally {
			// Done in finally so that jobs waiting on this one are released even when the export
			// fails.
			if (exportJob.getCurrentLatch()!=null) {
				exportJob.getCurrentLatch().countDown();
			}
		}
		
		// Reached only when the job finishes without an exception; the count comes from the job
		// list, not from the set that was exported.
		threadLog("  Number of object/s processed = " + exportJob.getJobs().size());
	}
	
	private static void threadLog(String message) {
		LogHelper.threadLog(getThreadLogMsg(message));
	}
	
	private static String getThreadLogMsg(String message) {
		return ThreadedExporter.class.getSimpleName() + ": " + Thread.currentThread().getId() + ":" + Thread.currentThread().getName() + ":\t" + message;
	}

}
