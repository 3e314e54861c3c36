/*
 * Runs an import in parallel. The main import tasks go to a thread pool sized by the importer's
 * thread count, capped at the number of tasks. Errors reported by worker threads are collected,
 * and processed or failed status is written to the read repository for the documents gathered from
 * import batches. Helper callables run one at a time through a lazily built executor that carries
 * the session and method context of the first thread to request it, with a 60-second wait per
 * task. saveImportBatches must run before setStatus(Map, boolean), because that overload marks
 * exactly the documents collected there.
 */
package wt.ixb.publicforapps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.staging.IxbArtifactIXStatus;
import wt.facade.ixb.staging.IxbArtifactType;
import wt.facade.ixb.staging.IxbReadRepository;
import wt.fc.ObjectReference;
import wt.ixb.clientAccess.ObjectImportParameters;
import wt.ixb.importPreprocessor.ImportBatch;
import wt.ixb.parallelImport.ExecutionResultIfc;
import wt.ixb.parallelImport.ExecutionResultImpl;
import wt.ixb.parallelImport.IxRespositoryStream;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.ixb.publicforhandlers.imp.IXBImpMultiThreadedExceptionHolder;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.pom.concurrent.ExecutorServiceFactory;
import wt.pom.concurrent.MultipleTransactionConnectionExecutorService;
import wt.session.SessionContext;
import wt.util.WTException;

public class ParallelImportExecutor extends ImportExecutor {
	
	private static final Logger LOGGER = LogR.getLogger(ParallelImportExecutor.class.getName());
	/**
	 * Being a HashSet, the same Throwable instance reported twice is kept once.
	 */
	private Set<Throwable> errorList;
	private Importer importer;
	private ExecutorService multiTxnExecutorService;
	private ExecutorService delegateExecutorService;
	/**
	 * Grows with every saveImportBatches call and is not cleared here, so repeated calls add up
	 * all their documents.
	 */
	private List<IxbDocument> importDocs = new ArrayList();
	
	public ParallelImportExecutor(Importer importer, IxbReadRepository repository, ImportContext importContext) throws Exception {
		super(repository, importContext);
		this.importer = importer;
		errorList = new HashSet<Throwable>();
		this.importer.setImportExecutor(this);
		importContext.setCurrentImportExceutor(this);
	}

	public Importer getImporter(IxbReadRepository repository) throws WTException {
		ObjectImportParameters importParams = (ObjectImportParameters)MethodContext.getContext().get(IxbHndHelper.IMPORT_PARAM);
		// With import parameters present in the method context, every call builds a new importer
		// from them instead of returning the shared one.
		if (importParams == null) //return importer only if NO import parameters are provided
			return importer;
		else
			return ImporterCreator.createNewImporter(importParams, this);
	}

	public int getNoOfThreads() throws WTException {
		return IxbHndHelper.getNoOfThreads(importer);
	}

	@Override
	public synchronized void addError(WTException e) {
		// Only errors judged a main cause are recorded; every error, recorded or not, is still
		// written to the thread log below.
		if (IxbHndHelper.isMainExceptionCause(e)) {
			Throwable actualErrorToConsider = e;
			// The exception holder on the importer is created on the first recorded error.
			if (importer.multiThreadedException == null)
				importer.multiThreadedException = new IXBImpMultiThreadedExceptionHolder();
			
			Throwable _cause = e.getCause();
			// Unwraps one level, so for a WTException wrapping an ExecutionException wrapping,
			// say, an SQLException, the SQLException is recorded; executeTask produces exactly
			// this wrapping when a helper task fails.
			if (_cause != null && _cause instanceof ExecutionException && _cause.getCause() != null) {
				actualErrorToConsider = _cause.getCause();
			}
			importer.multiThreadedException.setException(actualErrorToConsider);
			errorList.add(actualErrorToConsider);
			actualErrorToConsider.printStackTrace();
		}
		
		logThreadMessage(e.getMessage());
	}

	/**
	 * Returns the live set, so callers see errors added later by other threads.
	 */
	public Set<Throwable> getError() {
		return errorList;
	}

	public <K> K executeTask(Callable<K> callable) throws WTException {
		try {
			// Blocks the caller for at most 60,000 ms; a timeout, interruption, task failure or
			// rejected submission is rethrown wrapped in a WTException, and a task that times out
			// is not cancelled here.
			return getMultiTxnExecutionService().submit(callable).get(60000, TimeUnit.MILLISECONDS);
		} catch(Exception ex) {
			throw new WTException(ex);
		}
	}

	private synchronized ExecutorService getMultiTxnExecutionService() throws WTException {
		if(multiTxnExecutorService != null)
			return multiTxnExecutorService;

		// The contexts captured here belong to whichever thread first calls this method; later
		// callers reuse this service with those contexts.
		final SessionContext sessionContext = SessionContext.getContext();

		delegateExecutorService = Executors.newCachedThreadPool();
		final MethodContext methodContext = MethodContext.getContext();
		//not proper for multi threaded environment
		multiTxnExecutorService = new MultipleTransactionConnectionExecutorService(
				delegateExecutorService, sessionContext, methodContext);
		return multiTxnExecutorService;
	}

	@Override
	public ExecutionResultIfc submitMainImportTasks(Collection<Callable<Boolean>> tasks) throws Exception {
		ExecutorService mgr = null;
		mgr = getMainExecutor(tasks.size());
		List<Future<Boolean>> returnedFutures = ExecutorServiceFactory.submitAll(mgr, tasks);
		return new ExecutionResultImpl(mgr, returnedFutures);
	}

	private ExecutorService getMainExecutor(int uncompletedObjectsCount) throws WTException {
		ExecutorService mainExecutor = null;
		try {
			// Example: 8 configured threads and 3 tasks give a pool of 3; 8 threads and 20 tasks
			// keep 8.
			int noOfThreads = getNoOfThreads();
			if (getNoOfThreads() > uncompletedObjectsCount) {
				noOfThreads = uncompletedObjectsCount;
			}
			mainExecutor = ExecutorServiceFactory.getDefault().newExecutorService(noOfThreads, true);
		} catch (WTException e) {
			throw e;
		} catch (Exception e) {
			throw new WTException(e);
		}
		return mainExecutor;
	}

	public void setStatus(final Map<String, ObjectReference> oldNewObjs,
			final boolean status) throws WTException {

		// True maps to PROCESSED and false to FAILED; the repository receives the constant's
		// string form.
		final IxbArtifactIXStatus repositoryStatus = status? IxbArtifactIXStatus.PROCESSED: IxbArtifactIXStatus.FAILED;
		getRepository().setStatus(importDocs, oldNewObjs, repositoryStatus.toString());
	}

	public void setStatus(List<IxbDocument> documents, IxbArtifactIXStatus status) throws WTException {
		// Delegates to the inherited three-argument form, using this executor's repository.
		setStatus(getRepository(), documents, status);
	}

	public void setStatus(List<String> uniqueIds, IxbArtifactType type,
			IxbArtifactIXStatus status) throws WTException {
		getRepository().setStatus(uniqueIds, type, status);
	}

	public void initializeContentImport() throws WTException {
		//Nothing is done
	}

	/**
	 * Only the helper-task service is shut down, and the wait lasts up to two minutes; if tasks
	 * are still running after that, the method returns without error.
	 */
	public void cleanAllServices() throws WTException {
		try {
			if (multiTxnExecutorService != null) {
				multiTxnExecutorService.shutdown();
				multiTxnExecutorService.awaitTermination(2, TimeUnit.MINUTES);
			}
		} catch (InterruptedException e) {
			// An interruption during the wait is reported as a WTException.
			throw new WTException(e);
		}
	}

	public void finalizeImporter(Importer importer) throws WTException {
		// A null importer is a no-op, logged only at debug level.
		if (importer == null) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("Importer is null. Return...");
			return;
		}
		// The steps run in order: finalize the jar file, optionally emit the event, then clean; if
		// an earlier step throws, cleaning is skipped.
		try {
			importer.finalizeimportJarFile();
			Boolean emitPostImportEvent = (Boolean)MethodContext.getContext().get("wt.ixb.emitpostimportevent");
			// The event is emitted only when the method context holds Boolean.TRUE under this key;
			// an absent key means no event.
			if (emitPostImportEvent!=null && emitPostImportEvent) {
				importer.emitImportEvent();
			}
			importer.doCleaning();
		} catch (Throwable t) {
			if(t instanceof Exception) {
				LogHelper.devExc((Exception)t, "ImportJarFile failed");
			}
			else {
				LOGGER.error("ImportJarFile Failed:", t);
			}
			if(t instanceof WTException)
				throw (WTException)t;
			throw new WTException(t);
		}
	}

	@Override
	public void setOldNewObject(Importer importer, Object oldObject, ObjectReference newObject) {
		importer.setOldNewObject(oldObject, newObject);
	}

	@Override
	public Map<String, ObjectReference> getOldNewObjects(Importer importer) {
		return importer.getOldNewObject();
	}

	private static void logThreadMessage(String message) {
		// The message is appended directly after the thread name with no separator.
		LogHelper.threadLog("ThreadedImporter: " + Thread.currentThread().getId() + ":" + Thread.currentThread().getName() + message);
	}

	public void saveImportBatches(IxRespositoryStream stream) throws WTException {
		// Documents from every batch in the stream are appended in batch order.
		for (ImportBatch batch : stream.getAllImportBatches()) {
			importDocs.addAll(batch.getIxbDocuments());
		}
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Import docs size - " + importDocs.size());
	}
}
