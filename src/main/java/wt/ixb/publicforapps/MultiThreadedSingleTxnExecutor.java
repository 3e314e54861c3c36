/*
 * Runs one repository stream's import with work split over pool threads, while the smaller tasks
 * run directly on the calling thread. The constructor makes this executor the current one for both
 * the importer and the import context. Errors from any thread gather in one shared set. Finalizing
 * the importer always ends with its cleanup, even when the jar finalization fails.
 */
package wt.ixb.publicforapps;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import wt.fc.ObjectReference;
import wt.ixb.parallelImport.ExecutionResultIfc;
import wt.ixb.parallelImport.ExecutionResultImpl;
import wt.ixb.parallelImport.IxRespositoryStream;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.pom.concurrent.ExecutorServiceFactory;
import wt.util.WTException;

/**
 * Runs the import engine of one repository stream with the importer's number of threads, all in
 * the engine's one transaction; side tasks run on the calling thread.
 */
public class MultiThreadedSingleTxnExecutor extends ImportExecutor {

	private final Importer importer;

	/**
	 * Synchronized because tasks on pool threads may report errors at the same time.
	 */
	private final Set<Throwable> errors = Collections.synchronizedSet(new HashSet<Throwable>());

	public MultiThreadedSingleTxnExecutor(Importer importer, IxRespositoryStream ixRepoStream, ImportContext importContext) throws WTException {
		super(ixRepoStream.getFullRepository(), importContext);
		this.importer = importer;
		// Registered only after the superclass is built from the stream's full repository, so the
		// importer never sees a half-made executor.
		importer.setImportExecutor(this);
		importContext.setCurrentImportExceutor(this);
	}

	public Importer getImporter(wt.facade.ixb.staging.IxbReadRepository repository) throws WTException {
		return importer;
	}

	public <K> K executeTask(Callable<K> task) throws WTException {
		try {
			// No pool here: the task runs to completion before this method returns.
			return task.call();
		} catch (WTException e) {
			// A WTException passes through as is; any other checked or runtime exception is
			// wrapped.
			throw e;
		} catch (Exception e) {
			throw new WTException(e);
		}
	}

	public int getNoOfThreads() throws WTException {
		return IxbHndHelper.getNoOfThreads(importer);
	}

	public ExecutionResultIfc submitMainImportTasks(Collection<Callable<Boolean>> taskList) throws Exception {
		// One pool thread per task; the minimum of 1 keeps the pool size valid when the list is
		// empty.
		ExecutorService service = ExecutorServiceFactory.getDefault().newExecutorService(Math.max(1, taskList.size()), true);
		List<Future<Boolean>> futures = ExecutorServiceFactory.submitAll(service, taskList);
		return new ExecutionResultImpl(service, futures);
	}

	public void addError(WTException we) throws WTException {
		// The cause is kept when there is one. Two WTExceptions that wrap the same cause object
		// therefore count as one error.
		errors.add(we.getCause() != null ? we.getCause() : we);
	}

	/**
	 * The live set is returned, not a copy.
	 */
	public Set<Throwable> getError() {
		return errors;
	}

	public void initializeContentImport() throws WTException {
	}

	public void cleanAllServices() throws WTException {
	}

	@Override
	public void finalizeImporter(Importer importer) throws WTException {
		try {
			importer.finalizeimportJarFile();
		} catch (WTException e) {
			throw e;
		} catch (Throwable t) {
			throw new WTException(t);
		} finally {
			// Runs whether or not the finalization above succeeded or threw.
			importer.doCleaning();
		}
	}

	@Override
	public void setOldNewObject(Importer importer, Object oldObject, ObjectReference newObject) {
		importer.setOldNewObject(oldObject, newObject);
	}
}
