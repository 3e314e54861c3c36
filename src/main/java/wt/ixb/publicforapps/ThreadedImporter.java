/*
 * Runs a list of import jobs, in order, on a worker thread through a shared Importer. The thread
 * first copies the caller's non-null method-context entries and opens its own IXB log environment.
 * Each job may wait on a latch and counts down its own latch when done, and importerWaitLatch is
 * always counted down at the end. A WTException is stored on the importer's exception holder,
 * unless it is an interruption or shared-transaction rollback, and then rethrown.
 */
package wt.ixb.publicforapps;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import wt.ixb.publicforhandlers.LogHelper;
import wt.method.MethodContext;
import wt.pds.DBOperationInterruptedException;
import wt.pom.concurrent.SharedTransactionRollbackException;
import wt.util.WTException;

public class ThreadedImporter <T >implements Callable<Boolean>{
	
	Importer importer;
	LinkedList<SimpleExportImportJob<T>> jobList;
	boolean isImportJar;
	private CountDownLatch importerWaitLatch;
	private Map mcMap = null;
	
	public ThreadedImporter (Importer importer, LinkedList<SimpleExportImportJob<T>> jobList, boolean isImportJar, CountDownLatch importerWaitLatch, Map _mcMap) {
		this.importer = importer;
		this.jobList = jobList;
		this.isImportJar = isImportJar;
		this.importerWaitLatch = importerWaitLatch;
		this.mcMap = _mcMap;
	}
	
	public Boolean call() throws WTException {
		
		copyMethodContext();
		boolean isIXBStarted = false;
		// A normal return is TRUE; on failure the exception propagates, so the FALSE set below is
		// never returned.
		Boolean returnBool = Boolean.TRUE;
		
		try {
			logThreadMessage("Starting thread");
			//this worker thread needs its own ixb log environment
			isIXBStarted = LogHelper.startIxbLogEnvironment(importer.getAapplicationImportHandler());
			for (SimpleExportImportJob<T> job : jobList) {
				logThreadMessage("Starting " + job);
				processImportJob (job);
			}
			
			logThreadMessage("Ended thread  Number of object/s processed = " + jobList.size());
		} catch (WTException e) {
			returnBool = Boolean.FALSE;
			// These two types are only logged and rethrown, not stored in the importer's exception
			// holder.
			if (!(e instanceof DBOperationInterruptedException || e instanceof SharedTransactionRollbackException)) {
				importer.multiThreadedException.setException(e);
			}
			logThreadMessage(e.getMessage());
			throw e;
		} finally {
			LogHelper.finishIxbLogEnvironment(isIXBStarted);
			//  The CountDownLatch count is decremented on error or normal finish
			importerWaitLatch.countDown();
		}
		return returnBool;
	}
	
	private void importIxbDocuments(List<T> ixbDocJobsList) throws WTException {
		// Per-thread importer data is reset before each job, so state from the previous job on
		// this thread does not carry over.
		importer.resetThreadedImporterData();
		importer.importIxbDocuments(ixbDocJobsList, isImportJar);
	}

	private void processImportJob(SimpleExportImportJob<T> exportJob) throws WTException {
		try {
			if (exportJob.getWaitLatch()!=null) {
				logThreadMessage("Waiting on " + exportJob.getWaitLatch());
				// An interrupt while waiting becomes a WTException, which call then handles like
				// any other failure.
				exportJob.getWaitLatch().await();
			}

			importIxbDocuments(exportJob.getJobs());
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new WTException (e);
		} catch (WTException e) {
			logThreadMessage(e.getMessage());
			throw e;
		} finally {
			// Done in finally so that jobs waiting on this one are released even if the import
			// fails.
			if (exportJob.getCurrentLatch()!=null) {
				logThreadMessage("CountDown on " + exportJob.getCurrentLatch());
				exportJob.getCurrentLatch().countDown();
			}
		}
	}
	
	private void copyMethodContext() {
		// Null values are skipped, and context entries missing from the map are left as they are.
		for (Object key : mcMap.keySet()) {
			if (mcMap.get(key)!=null) {
				MethodContext.getContext().put(key, mcMap.get(key));
			}
		}
	}

	private static void logThreadMessage(String message) {
		// The message is appended directly after the thread name with no separator.
		LogHelper.threadLog("ThreadedImporter: " + Thread.currentThread().getId() + ":" + Thread.currentThread().getName() + message);
	}

}
