package wt.ixb.publicforapps;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.staging.IxbArtifactIXStatus;
import wt.facade.ixb.staging.IxbArtifactType;
import wt.facade.ixb.staging.IxbOldVsNewMappable;
import wt.facade.ixb.staging.IxbReadRepository;
import wt.fc.ObjectReference;
import wt.ixb.clientAccess.ImportEngineRepositoryMap;
import wt.ixb.parallelImport.CompleteCallback;
import wt.ixb.parallelImport.CompositeImportEngine;
import wt.ixb.parallelImport.ExecutionResultIfc;
import wt.ixb.parallelImport.ImportEngine;
import wt.ixb.parallelImport.ImportEngineImpl;
import wt.ixb.parallelImport.ImportObjectInfo;
import wt.ixb.parallelImport.IxRespositoryStream;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * This abstract class is used by the import related classes to submit tasks and to get the results.
 */
public abstract class ImportExecutor
{
	private static final Logger LOGGER = LogR.getLogger(ImportExecutor.class.getName());

	/**
	 * No of parallel import paths used by the {@link CompositeImportEngine}
	 */
	private static final int BUCKET_SIZE;
	
	static
	{
		try
		{
			// This defaults to 4 parallel paths when the property is absent.
			BUCKET_SIZE = WTProperties.getLocalProperties().getProperty("wt.ixb.import.noOfParallelImportPaths", 4);
		}
		catch (Throwable exe)
		{
			// If reading properties fails, class initialisation fails, and the JVM reports later
			// uses of this class as NoClassDefFoundError.
			throw new ExceptionInInitializerError(exe);
		}
	}

	ImportExecutor excutionUnit;

	protected ImportEngine engine;
	private final IxbReadRepository repository;
	private final ImportContext importContext;

	/**
	 * Constructor accepts reservoir as an argument.
	 * 
	 * @param repository Reservoir containing object data,XMLs, file list and other DTDs. 
	 * 		Used for setting the statuses on this repository while progressing through the import process
	 * @see  #setStatus
	 */
	protected ImportExecutor(IxbReadRepository repository, ImportContext importContext)
	{
		this.repository = repository;
		this.importContext = importContext;
	}
	
	public IxbReadRepository getRepository(){
		return repository;
	}

	public static ImportExecutor newSerialExcutor(Importer importer, IxRespositoryStream ixRepoStream, ImportContext context) throws WTException
	{
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("Created a New Serial Import Executor.");
		}
		return new SerialImportExecutor(importer, ixRepoStream, context);
	}

	/**
	 * Creates and returns an instance of {@link ParallelImportExecutor}.
	 * 
	 * @param importer
	 * @param repository
	 * @param context
	 * 
	 * @return the new executor
	 * @throws Exception 
	 */
	public static ImportExecutor newParallelExcutor(Importer importer, IxbReadRepository repository, ImportContext context) throws Exception
	{
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("Created a New Parallel Import Executor.");
		}
		return new ParallelImportExecutor( importer, repository, context);
	}

	public static ImportExecutor newMultiTreadedExcutor(Importer importer, IxRespositoryStream ixRepoStream, ImportContext context) throws WTException
	{
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("Created a New multi-threaded Import Executor.");
		}
		return new MultiThreadedSingleTxnExecutor(importer, ixRepoStream,context);
	}

	/**
	 * 
	 * Default implementation of super class method
	 * 
	 * @param listOfPriorityRepos - priority transaction repositories to be imported
	 * @param repository - repository the created engine is registered for
	 * @param singleTransaction 
	 * 
	 * @throws Exception 
	 */
	public void execute(List<PriorityTransactionRepositories> listOfPriorityRepos, IxbReadRepository repository, boolean singleTransaction) throws Exception{
		// A null or empty list returns before initializeContentImport runs, so no content import
		// is set up.
		if(listOfPriorityRepos == null || listOfPriorityRepos.size() < 1){
			//Nothing to process
			if ( LOGGER.isDebugEnabled() ) {
				LOGGER.debug("No Priority Transaction Repositories to process. Return...");
			}
			return;
		}

		// initializeContentImport has to run before the engine exists, because the engine gets the
		// callback returned here.
		CompleteCallback cb = prepareExecution();
		engine = new CompositeImportEngine(listOfPriorityRepos, this, singleTransaction, cb, BUCKET_SIZE);
		// The engine is registered under the given repository before it runs, so it can be looked
		// up while the import is in progress.
		ImportEngineRepositoryMap.put(repository, engine);
		engine.call();
	}

	private CompleteCallback prepareExecution() throws WTException {

		initializeContentImport();
		return getCompleteCallback();
	}

	/**
	 * To make things simple for the default implementation.
	 */
	public abstract void initializeContentImport() throws WTException;

	private CompleteCallback getCompleteCallback()
	{
		return new ImportExecutorCallback(this);
	}

	/**
	 * Default implementation of super class method
	 * 
	 * @param ixRepoStream - stream read by importer to get the Import Objects to be imported
	 * @param singleTransaction 
	 * 
	 * @throws Exception 
	 */
	public void execute(IxRespositoryStream ixRepoStream, boolean singleTransaction) throws Exception
	{
		/*
		 * Return if the reservoir is empty, else create an instance of ImportEngine and call ImportEngine.call()
		 */
		if ( ixRepoStream == null || ixRepoStream.isEmpty())
		{
			if ( LOGGER.isDebugEnabled() ) {
				LOGGER.debug("Empty reservoir. Return...");
			}
			return;
		}

		CompleteCallback cb = prepareExecution();
		engine = new ImportEngineImpl(ixRepoStream, this, singleTransaction, cb,null, null);
		engine.call();
	}

	public abstract Importer getImporter(IxbReadRepository repository) throws WTException;

	public abstract <K> K executeTask(Callable<K> task) throws WTException;

	public abstract int getNoOfThreads() throws WTException;

	public abstract ExecutionResultIfc submitMainImportTasks(Collection<Callable<Boolean>> taskList) throws Exception;

	public abstract void addError(WTException we) throws WTException;

	public abstract Set<Throwable> getError();

	/**
	 * The cache is built once and stored in the import context. Later calls return the stored map.
	 */
	public final Map<String, ImportObjectInfo> getCache() throws WTException
	{
		Map<String, ImportObjectInfo> cache = null;

		if (importContext.getCache() == null)
		{
			if (repository instanceof IxbOldVsNewMappable)
			{
				// Each existing old-to-new entry is wrapped in an ImportObjectInfo, keyed by the
				// same string.
				Map<String, ObjectReference> oldNewMap = ((IxbOldVsNewMappable)repository).getOldVsNewMap();			
				if ( LOGGER.isDebugEnabled() ) {
					LOGGER.debug("Getting Object info from Reository Old vs New Map...");
				}			
				if (oldNewMap != null)
				{
					cache = new HashMap<String, ImportObjectInfo>(oldNewMap.size());
					for (Map.Entry<String, ObjectReference> e: oldNewMap.entrySet())
					{
						cache.put(e.getKey(), new ImportObjectInfo(e.getValue()));
					}
				}

			}
			else
			{
				if ( LOGGER.isDebugEnabled() ) {
					LOGGER.debug("Using Object cache from Import Context.");
				}
			}

			// A repository without an old-vs-new map, or with a null map, gets an empty cache.
			if (cache == null)
			{
				cache	 = new HashMap<String, ImportObjectInfo>();
			}

			importContext.setCache(cache);
		}

		if ( LOGGER.isDebugEnabled() ) {
			LOGGER.debug("ImportObject cache size - " + importContext.getCache().size() );
		}
		return importContext.getCache();
	}


	/**
	 * By default this always reports completion.
	 */
	public boolean isComplete() throws WTException
	{
		return true;
	}

	/*
	 * this is for selective Import
	 */
	public void setStatus(Map<String, ObjectReference> objects, boolean isFile) throws WTException
	{
	}

	/*
	 * this is for selective Cutover
	 */
	public void setStatus(List<IxbDocument> docList, IxbArtifactIXStatus status) throws WTException
	{
	}

	public void setStatus(List<String> nameList, IxbArtifactType artifactType, IxbArtifactIXStatus status) throws WTException
	{
	}

	/**
	 * Set Status on a List of IxbDocument, the repository does not have to be the one in importContext
	 * @param repository
	 * @param docList
	 * @param status
	 * @throws WTException
	 */
	protected void setStatus(IxbReadRepository repository, List<IxbDocument> docList, IxbArtifactIXStatus status) throws WTException
	{
		// Documents get their status first. Their content artifacts then get the same status under
		// type WC_CONTENT.
		repository.setStatus(docList, status.toString());

		List<String> contentNames = IxbHndHelper.getContentNamesForDocuments(docList);
		if(contentNames != null && !contentNames.isEmpty())
		{
			if ( LOGGER.isDebugEnabled() ) {
				LOGGER.debug("Setting the status for Content artifacts. List size - " + contentNames.size());
			}
			repository.setStatus(contentNames, IxbArtifactType.WC_CONTENT, status);
		}
	}

	public abstract void cleanAllServices() throws WTException;

	public void finalizeImporter(Importer importer) throws WTException
	{
	}

	public void setOldNewObject(Importer importer, Object objectsInsartIDMap, ObjectReference importedObject)
	{
	}

	/**
	 * Returns the old vs new objects map for the given importer; the default implementation returns null.
	 * 
	 * @param importer
	 * @return
	 */
	public Map<String, ObjectReference> getOldNewObjects(Importer importer)
	{
		// Callers of the default implementation must handle null.
		return null;
	}

	/**
	 * Saves the import batches of the given stream; the default implementation does nothing.
	 * @param ixRepoStream
	 * @throws WTException 
	 */
	public void saveImportBatches(IxRespositoryStream ixRepoStream) throws WTException
	{


	}

}
