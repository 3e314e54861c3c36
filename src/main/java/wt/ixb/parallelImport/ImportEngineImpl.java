/*
 * Runs one parallel import inside a single transaction: it copies the supplied method context onto
 * the current thread, starts a Transaction, gets one Importer for the repository stream's full
 * repository, and builds as many ImportThreadImpl workers as the executor's thread count, all
 * sharing that importer, the stream's dispatcher and one latch. The workers are submitted through
 * the executor, the engine waits on the latch, checks every worker future, finalizes the importer
 * and commits. Workers keep looping only while isRunning is true, so this flag is the shared stop
 * signal. On failure the error goes to the executor, the transaction is rolled back and the
 * importer cleaned, and the complete callback runs in every case.
 */
package wt.ixb.parallelImport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

import wt.facade.ixb.profile.ProfilePoint;
import wt.ixb.publicforapps.ImportExecutor;
import wt.ixb.publicforapps.Importer;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.pom.Transaction;
import wt.util.WTException;

public class ImportEngineImpl implements ImportEngine {

	private static final Logger LOGGER = LogR.getLogger(ImportEngineImpl.class.getName());

	/**
	 * Volatile because worker threads read it in their loop condition while the engine thread or
	 * stop() writes it.
	 */
	private volatile boolean isRunning;
	private final IxRespositoryStream resrvr;
	private final ImportExecutor importExecutor;
	private  final CompleteCallback completeCallback;
	private final MethodContext mcMap;
	private final boolean isRepositoryImport;
	/**
	 * Optional; when null, worker futures are not reported to any parent.
	 */
	private CompositeFuture<Boolean> future;

	public ImportEngineImpl(final IxRespositoryStream resrvr, final ImportExecutor ixBusObjHandler, final boolean isRepositoryImport, final CompleteCallback localCompleteCallback, final CountDownLatch latch, final MethodContext mcMap) {
        this.resrvr = resrvr;
        this.importExecutor = ixBusObjHandler;
        this.completeCallback = localCompleteCallback;
        this.mcMap = mcMap;
        this.isRepositoryImport = isRepositoryImport;
    }

	/**
	 * Exceptions thrown inside the main try are recorded on the executor and give false instead of
	 * propagating; true is returned only after the commit succeeds.
	 */
	public Boolean call() throws Exception {
        boolean result = false;
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("call(): started. ImportExecutor - "+this.importExecutor.getClass().getName());
        }

        try(ProfilePoint p1 = ProfilePoint.profileActivity("ProfActivity_ImportEngineImpl_run");){
        	Transaction trx = null;
        	Importer importer = null;
        	try {
        		if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("ENGINE STARTED");
                }
	        	if (this.mcMap!=null) {
	        		copyMethodContext();
	        	}

				trx = new Transaction();
				trx.start();

				importer = this.importExecutor.getImporter(resrvr.getFullRepository());
	        	int noOfThreads = this.importExecutor.getNoOfThreads();
	        	// Must be true before the workers are submitted, since each worker exits its loop
	        	// as soon as it reads false.
	        	this.isRunning = true;

	            Collection<Callable<Boolean>> allImportThreads = new ArrayList<Callable<Boolean>>();
	        	// Sized to the worker count, and each worker counts down once in its own finally,
	        	// so await returns after every worker has ended, normally or by exception; with
	        	// zero threads it returns at once.
	        	CountDownLatch latch = new CountDownLatch(noOfThreads);


	            for (int i = 0; i < noOfThreads; i++) {
	            	// Each worker gets the engine thread's current context, which already holds
	            	// the copied mcMap entries.
	            	allImportThreads.add(new ImportThreadImpl(this, this.resrvr.getDispatcher(), this.isRepositoryImport, MethodContext.getContext(), latch, this.importExecutor, importer));
	            }

	            if (LOGGER.isDebugEnabled()) {
	                LOGGER.debug("Number of buckets/tasks - " + noOfThreads);
	            }

	            if (LOGGER.isDebugEnabled()) {
	                LOGGER.debug("Task execution started.");
	            }

	            try(ExecutionResultIfc results = this.importExecutor.submitMainImportTasks(allImportThreads)){
	            if (LOGGER.isDebugEnabled()) {
	                    LOGGER.debug("Task execution finished.");
	            }

	            if(this.future!=null) {
	            	if(results!=null && results.getFutures()!=null) {
	            		this.future.addFuture(results.getFutures());
	            	}
	            }

	                try(ProfilePoint p3 = ProfilePoint.profileAction("ProfAction_ImportEngineLatch");){
	                    // Wait till all the tasks are finished.
	                    latch.await();
	                }
	                // A worker's failure is rethrown here, so the transaction is not committed.
	                for (Future<Boolean> f : results.getFutures()) {
	                    // get() throws ExecutionException when a worker threw, which jumps to the
	                    // catch below.
	                    f.get();
	                }

	            // Runs before commit, so its database work belongs to the same transaction.
	            this.importExecutor.finalizeImporter(importer);
	         }
	         trx.commit();
			 // Clearing trx tells the finally block not to roll back; if commit itself throws, trx
			 // stays set and is rolled back.
			 trx = null;

			 result = true;
	         } catch (Exception e) {
	             LOGGER.error("Import/Task execution failed!!! Error - "+e.getLocalizedMessage());
	             if (LOGGER.isTraceEnabled()) {
	                 LOGGER.trace("Error occurrred while batch import!!! NOTE that this is trace log and error stack will be printed at the end of Import operation again -", e);
	             }
	             // Non-WTException failures are wrapped so the executor receives only WTException
	             // errors.
	             if (e instanceof WTException) {
					this.importExecutor.addError((WTException) e);
				} else {
					this.importExecutor.addError(new WTException(e));
				}
	        } finally {
	        	// On success the executor's finalizeImporter has cleaned the importer already, so
	        	// cleaning here runs only on failure, as does the rollback.
	        	this.isRunning = false;
	        	try {
	    			if (importer!=null && !result) {
	    				importer.doCleaning();
	    			}


					if (trx!=null) {
					    trx.rollback();
					    if (LOGGER.isTraceEnabled()) {
					    	LOGGER.trace("Transaction rolled back!!!");
					    }
					}

				} finally {
					// Inner finally ensures the callback runs even when doCleaning or rollback
					// throws.
					this.completeCallback.completeCallBack(this);
				}

	        }
        }
        if (LOGGER.isTraceEnabled()) {
        	LOGGER.trace("call(): finished. Result -"+result);
        }
        return result;
    }

	private void copyMethodContext() {
		// putAll overwrites any current entry whose key also appears in mcMap.
		MethodContext.getContext().putAll(this.mcMap);
	}

	public void stop() throws WTException {
		if (LOGGER.isInfoEnabled()) {
        	LOGGER.info("ENGINE STOPPED");
        }
		// Only clears the flag; workers see it at their next loop check, so a bucket already being
		// imported runs to its end.
		this.isRunning = false;
	}

	public boolean isRunning() {
		return this.isRunning;
	}

	@Override
	public void setParentFuture(final CompositeFuture<Boolean> future) {
		this.future = future;
	}

}
