/*
 * A worker that pulls buckets of import documents from the dispatcher and imports them while its
 * engine reports running. On each pass it calls fetch with itself: an Empty status retries, a
 * TokenIssued status waits on the token and retries, and an OperationComplete status or an empty
 * reservoir ends the worker with false. Otherwise the artifacts set on this worker are imported
 * through a MultiTransactionImportjob over a proxy repository and marked processed; whether or not
 * that succeeds, the bucket is reported completed, the list is cleared and the status marked
 * complete. The engine's latch is counted down whenever call ends, and true is returned only when
 * the loop stops because the engine is no longer running.
 */
package wt.ixb.parallelImport;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.profile.ProfilePoint;
import wt.facade.ixb.staging.IxbArtifactIXStatus;
import wt.facade.ixb.staging.IxbReadRepository;
import wt.ixb.publicforapps.ImportExecutor;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.LogHelper;
import wt.log4j.LogR;
import wt.method.MethodContext;

public class ImportThreadImpl implements ImportThread {
	private static final Logger LOGGER = LogR.getLogger(ImportThreadImpl.class.getName());

	private final ImportEngine impEngn;
	private final Dispatcher dispatcher;
	/**
	 * Read after each fetch and cleared in place after each pass, so the list set here must
	 * support clear().
	 */
	private List<IxbDocument> unitList;
	/**
	 * Replaced with a fresh StatusImpl for each bucket that has data, and marked complete after
	 * every pass.
	 */
	private Status status;
	/**
	 * Context captured on the engine thread; copied onto this worker's thread when call starts and
	 * passed to every import job.
	 */
	private final MethodContext mcMap;
	/**
	 * Shared with the engine and the other workers; counted down once per call, in the outer
	 * finally.
	 */
	private final CountDownLatch importLatch;
	private final ImportExecutor importExecutor;
	private final boolean isRepositoryImport;
	/**
	 * One importer shared by all workers of an engine; its old-to-new object map is used when
	 * marking documents processed.
	 */
	private final Importer importer;

	public ImportThreadImpl(final ImportEngine impEngn, final Dispatcher dispatcher, final boolean isRepositoryImport, final MethodContext mcMap, final CountDownLatch importLatch, final ImportExecutor importExecutor, final Importer importer) {
		this.impEngn = impEngn;
        this.dispatcher = dispatcher;
        this.status = new StatusImpl();
        this.mcMap = mcMap;
        this.importLatch = importLatch;
        this.importExecutor = importExecutor;
        this.isRepositoryImport = isRepositoryImport;
        this.importer = importer;
    }

    private boolean isDataAvaialableForProcess() {
    	return this.getArtifacts() != null && !this.getArtifacts().isEmpty();
    }

    private void clearUnits() {
	    this.unitList.clear();
    }

    @Override
    public List<IxbDocument> getArtifacts() {
        return this.unitList;
    }

    @Override
    public void setArtifacts(final List<IxbDocument> unitList) {
        this.unitList = unitList;
    }

	@Override
	public Status getStatus() {
		return this.status;
	}

	@Override
	public Dispatcher getDispatcher() {
		return this.dispatcher;
	}

	@Override
	public ImportEngine getEngine() {
		return this.impEngn;
	}

	@Override
	public Boolean call() throws Exception {
		// Copied first so the profiling, dispatcher calls and import jobs all run with the
		// engine's context.
		copyMethodContext();
		if (LOGGER.isTraceEnabled()) {
        	LOGGER.trace("call(): started.");
        }

		try(final ProfilePoint p1 = ProfilePoint.profileActivity("ProfActivity__ImportThreadImpl_call");){
			while (this.impEngn.isRunning()) {

				try (final ProfilePoint p2 = ProfilePoint.profileAction("ProfActivity__ImportFetch");) {
					final FetchResult fetchResult = getDispatcher().fetch(this);
					if (fetchResult.fetchStatus.equals(FetchStatus.Empty)) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Operation in Progress. Fetch status is empty");
                        }
                        continue;
                    }

					if (fetchResult.fetchStatus.equals(FetchStatus.TokenIssued)) {
						// Blocks until the dispatcher releases the token, then the loop re-checks
						// isRunning and fetches again.
						fetchResult.getToken().await();
						if (LOGGER.isDebugEnabled()) {
	                        LOGGER.debug("Operation in Progress. Got empty bucket - wait on the call on the issued token...");
	                    }

						continue;
                    }

					if (fetchResult.getBatchStatus().equals(BatchStatus.OperationComplete)) {
						if (LOGGER.isDebugEnabled()) {
	                        LOGGER.debug("Operation completed. Returning false...");
	                    }
						return false;
                    }

					if (getDispatcher().getReservoir().isEmpty()) {
						if (LOGGER.isDebugEnabled()) {
	                        LOGGER.debug("Reservoir is empty. Returning false...");
	                    }
						return false;
                    }
                }

				try {
                    // A fetch that left no artifacts skips the import, but the finally below still
                    // reports the bucket completed.
                    if (isDataAvaialableForProcess()) {
                    	try (final ProfilePoint p4 = ProfilePoint.profileAction("ProfActivity__ImportDistributorImpl_call");) {
                        	this.status = new StatusImpl();
                        	// The proxy limits the import to this bucket's documents while
                        	// resolving references against the full repository.
                        	final IxbReadRepository ixBusRepoImp = new IxbProxyRepository(this.getArtifacts(), this.dispatcher
                                    .getReservoir()
                                    .getFullRepository());
                        	(new MultiTransactionImportjob(ixBusRepoImp, this.importExecutor, this.isRepositoryImport, this.mcMap, this.importer)).call();
                        	// Reached only when the job returns without throwing, so failed
                        	// buckets are never marked PROCESSED.
                        	this.importExecutor.getRepository().setStatus(ixBusRepoImp.getDocuments(), this.importer.getOldNewObject(), IxbArtifactIXStatus.PROCESSED.toString());
                    	}
                    }
                } finally {
                	// Runs even when the import throws, so the dispatcher learns the bucket is
                	// done before the exception reaches the outer catch.
                	getDispatcher().setBucketAsCompleted(this);
                	clearUnits();
                	this.status.setComplete();
                }
            }

		} catch (final Exception e) {
			// The failure is logged and rethrown so the engine sees it.
			LogHelper.devExc(e, "call() failed");
			throw e;
		} finally {
			// Counting down on every exit path, including return false and exceptions, keeps the
			// engine's await from waiting on a worker that has ended.
			this.importLatch.countDown();
		}

		if (LOGGER.isTraceEnabled()) {
        	LOGGER.trace("call(): finished.");
        }
		return true;
	}

	private void copyMethodContext() {
		MethodContext.getContext().putAll(this.mcMap);
	}
}
