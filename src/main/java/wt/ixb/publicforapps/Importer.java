/*
 * Queues, checks and imports XML documents that describe persistable objects, and can also preview
 * them without saving anything. Documents can be fed in one at a time (doImport, doPreview), which
 * puts them in impList ordered by the handler's import priority and additional priority. They can
 * also come from a repository or jar, where ImportConfigrator drives batched conflict checks and
 * imports through the protected callbacks. Handlers are found by tag and DTD and are handed this
 * importer, so they share its state: per-thread ThreadedImporterData keyed by the current object
 * id, the old-to-new id table, counters, a master cache and event sets. Real import runs inside a
 * Transaction that is committed on success and rolled back on failure or preview, and optional
 * content importer threads are wound down at the end.
 */
package wt.ixb.publicforapps;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.transform.stream.StreamSource;

import wt.content.ApplicationData;
import wt.content.ContentServerHelper;
import wt.content.Streamed;
import wt.events.KeyedEvent;
import wt.events.summary.ImportSummaryEvent;
import wt.facade.ixb.ImportEvent;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.profile.ProfilePoint;
import wt.facade.ixb.staging.IxbArtifactIXStatus;
import wt.facade.ixb.staging.IxbArtifactType;
import wt.facade.ixb.staging.IxbReadRepository;
import wt.facade.ixb.tag.DefaultIxTag;
import wt.facade.ixb.tag.IxTagRepository;
import wt.facade.ixb.tag.IxTagType;
import wt.facade.ixb.tag.IxTaggable;
import wt.fc.BinaryLink;
import wt.fc.Link;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.archive.Archiveable;
import wt.fc.collections.WTHashSet;
import wt.fedInfra.mapping.MappingHelper;
import wt.fedInfra.mapping.MappingProcessor;
import wt.identity.IdentityFactory;
import wt.inf.container.ContainerSpec;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.actor.actions.IxbActionsHelper;
import wt.ixb.archive.ArchiveHelper;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.bac.ImportReportData;
import wt.ixb.clientAccess.ExportImportFormatType;
import wt.ixb.clientAccess.IXBExpImpStatus;
import wt.ixb.clientAccess.IXBJarReader;
import wt.ixb.clientAccess.IxbJarRepository;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.conflictFramework.conflictResolution.IXConflictHelper;
import wt.ixb.impl.doc.IxbDomDocument;
import wt.ixb.logging.ImportObject;
import wt.ixb.logging.IxLoggingIfc;
import wt.ixb.logging.LoggableConflict;
import wt.ixb.logging.LoggableMapping;
import wt.ixb.logging.LoggingIfc;
import wt.ixb.parallelImport.ImportConfigrator;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforapps.contextData.ImportContextData;
import wt.ixb.publicforapps.extendedmapping.ExtendedMapping;
import wt.ixb.publicforapps.extendedmapping.ExtendedMappingProcessor;
import wt.ixb.publicforhandlers.ClassExporterImporterTemplate;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.ixb.publicforhandlers.imp.ExistObjConflictSet;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.ixb.publicforhandlers.imp.IXBImpConflictRB;
import wt.ixb.publicforhandlers.imp.IXBImpConflictSet;
import wt.ixb.publicforhandlers.imp.IXBImpMultiThreadedExceptionHolder;
import wt.ixb.publicforhandlers.ixbResource;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.notify.Notifiable;
import wt.org.OrganizationServicesHelper;
import wt.org.WTOrganization;
import wt.pom.Transaction;
import wt.pom.concurrent.ExecutorServiceFactory;
import wt.preference.MultiValuedPreferenceInstance;
import wt.series.MultilevelSeries;
import wt.series.Series;
import wt.services.ManagerServiceFactory;
import wt.util.Cache;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.vc.Mastered;
import wt.vc.VersionIdentifier;

/**
 * Fields used here but not declared in this class, such as dtd, tuner, ixbHandlersManager,
 * attributeExporterImporterManager, ixbRefHandlersManager, generalContext and expImpContextData,
 * come from ExpImporter. The class type parameter makes getContextData return ImportContextData.
 */
public class Importer extends ExpImporter<ImportContextData> {
    public static final String IXB_RESOURCE = ixbResource.class.getName();
    
    /**
     * Tag names read from the optional container mapping file in initialize. Each container
     * element there must carry both a source-container and a target-container value, or that
     * element is skipped.
     */
    public static final String XML_TAG_CONTAINER = "container";

    public static final String XML_TAG_SOURCE_CONTAINER = "source-container";

    public static final String XML_TAG_TARGET_CONTAINER = "target-container";

    protected static final String CONFLICT_RESOURCE = IXBImpConflictRB.class.getName();

    private static final String NO_CONTAINER="NO_CONTAINER";

    private static final String FILE_NAME_CONNECT_CHAR = "_";
     
    /**
     * Set once in initialize. The id beside it is derived from the same ref through
     * IxbHndHelper.getContainerId, so the two always describe the same container.
     */
    private WTContainerRef targetContainer = null;

    private String targetContainerId = null;


    /**
     * Maps a source container string from the mapping file to the ref of its target path. A target
     * path that getContainerRefFromPath cannot resolve adds no entry, so a lookup for that source
     * returns null.
     */
    private Hashtable htContainerMapping = null;

    /**
     * Reset to zero at the start of each pass and raised once per document. Progress is logged
     * only on multiples of 10, and the finalize methods log the final total when it is not a
     * multiple of 10, so 23 files log at 10, 20 and then 23.
     */
    private long countFilesImported = 0;
    
    /**
     * Raised by handlers through the synchronized increaseCountOf... methods, which can run on
     * several threads, and reported as summary messages after a real import.
     */
    private long 	countOfNewObjects = 0;
    
    private long 	countOfOldObjects = 0;
    
    private long 	countOfUpdatedObjects = 0;
    
    private long 	countOfIgnoredObjects = 0;
    
	private long 	countOfCheckedOutObjects = 0;

	/**
	 * Built in initialize with the overrideConflicts choice. Its hasUnresolvedConflicts result
	 * decides whether doFinalizeImport and doBatchImport go on to import.
	 */
	public IXBImpConflictSet generalConflictSet = null;


	/**
	 * Created only when more than one import thread is configured. finalizeImportExceptionCheck
	 * rethrows whatever it holds after finalization.
	 */
	public IXBImpMultiThreadedExceptionHolder multiThreadedException = null;

	public ExistObjConflictSet existingObjectsConflictSet = new ExistObjConflictSet();

	private ApplicationImportHandler applicationImportHandler;

    private static final IxLoggingIfc IXLOGGER = LogHelper.getLogger(Importer.class);
    
    private static final org.apache.log4j.Logger LOGGER = LogR.getLogger(Importer.class.getName());

    /**
     * Three levels of Vector: the index is the import priority, which holds Vectors indexed by
     * additional priority, which hold the tuned documents. Because setSize pads with nulls, every
     * walker skips null slots. Lower indexes are always processed first.
     */
    private final Vector impList = new Vector();

    private boolean validate = false;

    /**
     * Defaults to PickExistingObject. prepareDocForImport writes it as actionInfo/action into each
     * document unless tuning with an XSL policy is on.
     */
    private String actorName = null;


    private StreamSource xslPolicyFile = null;

    private boolean performConflictResolution = false;

    /**
     * System id or DTD taken from the most recent document read. getImportHandler tries it first
     * and then falls back to the importer's own dtd.
     */
    private String dtdFromXML = null;
    
    private static final String MASTER_UFID_MASTERED_CACHE_SIZE_KEY_NAME = "wt.ixb.masterUfidMasteredCacheSize";
    
    private static int CACHE_SIZE = 100;
    
    private static final String SOURCE_VALUE = "source_value";
    
    private static final String MAPPED_VALUE = "mapped_value";
    
    /**
     * Instance fields are set after the static block has run, so this cache gets the CACHE_SIZE
     * read from the property, not the literal 100 above.
     */
    private final Cache masterUfidMasteredCache = new Cache(CACHE_SIZE);
    
    private boolean detailedStatus = false;
    
    /**
     * Shared with XML and JAXB handlers and with IxbHelper parsers, which are given this same map
     * on each call so that they can resolve documents across files.
     */
    private final Map<String, Object> table = new HashMap<String, Object>();
    
    /**
     * Keyed by mapping type, for example FederationContextMapping. Each value holds every mapping
     * object found for that type across all containers; addMappingToProcessor turns them into
     * processor entries.
     */
    private final Map<String, HashSet<Object>> mappingInfoCache = new HashMap<String, HashSet<Object>>();
    
    private MappingProcessor processor = null;
    
    /**
     * These three sets are filled by postImportElementSteps only when the emitpostimportevent flag
     * is set, and each non-empty one is sent as an ImportEvent by emitImportEvent. Callers
     * synchronize on each set before adding to it.
     */
    private final WTHashSet	newlyCreatedObjects	 = new WTHashSet();
    
    private final WTHashSet	updatedObjects	 = new WTHashSet();
    
    private final WTHashSet	skippedObjects	 = new WTHashSet();
    
    /**
     * Holds one lock object per master ufid; getMasterKeyForSync hands it out.
     */
    private final Map<String, Object> syncMap = new ConcurrentHashMap<String, Object>();
    
    /**
     * Maps an old object id to its new id. Each import or preview pass creates a fresh table and
     * sets it back to null at the end, so addToModifiedObjects must be called while a pass is
     * running.
     */
    private Hashtable htModifiedObjects = new Hashtable();

    /**
     * Collects the ufid and masterUfid of each document whose action is Ignore, in
     * preImportElementSteps.
     */
    private final Vector vIgnoredObjects = new Vector();


    private final Vector vNotCreateLinkObjects = new Vector();

    /**
     * When false, doRealImport neither starts nor commits nor rolls back a transaction of its own.
     */
    private static boolean ONE_TRANSACTION=true;
    
    private static int numThreads = 1;
    private static int numObjPerThread = 1;
        
    public static int IMPORT_BATCH_SIZE;
    
    /**
     * Set in importRepository from the number of document names in the repository.
     */
    private int noOfobjectsToImport = 0;
    public int getNoOfobjectsToImport() {
		return noOfobjectsToImport;
	}
	
	public boolean isIgnoreSignalPersistenceOf () throws WTException{
		return getContextData().isIgnoreSignalPersistenceOf();
	}

	public void setIgnoreSignalPersistenceOf (boolean ignoreSignalPersistenceOf) throws WTPropertyVetoException, WTException{
		getContextData().setIgnoreSignalPersistenceOf(ignoreSignalPersistenceOf);
	} 

	public boolean isSkipCopyForwardIBAs() throws WTException{
		return getContextData().isSkipCopyForwardIBAs();		
	}

	public void setSkipCopyForwardIBAs(boolean skipCopyForwardIBAs) throws WTPropertyVetoException, WTException{
		getContextData().setSkipCopyForwardIBAs(skipCopyForwardIBAs);		
	}	
	

	// *******************************************
	// 			Thread implementation members        
    
	public void setDeferredIBAImport(boolean bDeferredIBAImport) {
		// Data is kept per calling thread, so a flag set here is seen only by later calls on the
		// same thread.
		ThreadedImporterData td = getCurrentThreadedImporterData();
		td.setDeferredIBAImport(bDeferredIBAImport);
	}


	public boolean isDeferredIBAImport() {
		ThreadedImporterData td = getCurrentThreadedImporterData();
		return td.isDeferredIBAImport();
	}


	public String getCurrentObjId() {
		ThreadedImporterData td = getCurrentThreadedImporterData();
		return td.getCurrentObjId();
	}

	/**
	 * The id is worked out from the element by IxbHndHelper. Per-object flags such as the
	 * lifecycle and create-operation ones are looked up under this id, so it must be set before
	 * they are read or written.
	 */
	public void setCurrentObjId(IxbElement value) throws WTException {
		String objId = IxbHndHelper.findUniqueObjectId(value);
		ThreadedImporterData td = getCurrentThreadedImporterData();
		td.setCurrentObjId(objId);
	}
	
	/**
	 * Turned on by initializeContentImporter whenever an IX application context is present. Once
	 * true it stays true for the life of the importer, and finalizeContentImporter checks it.
	 */
	private boolean useParallelContentImport = false;
	private static int noOfContentImporterThreads = 1;
	private LinkedBlockingQueue<ImportContentInfo> contentImportqueue;
	private CountDownLatch contentImportLatch;
	private final Vector<ContentImporter> contentImporter = new Vector<ContentImporter>();
	
	private ExecutorService execService = null;
	
	public boolean isUseParallerContentImport() {
		return useParallelContentImport;
	}


	/**
	 * @return the contentImportqueue
	 */
	public LinkedBlockingQueue<ImportContentInfo> getContentImportqueue() {
		return contentImportqueue;
	}

	private ImportExecutor importExecutor;

	public ImportExecutor getImportExecutor() {
		return importExecutor;
	}

	public void setImportExecutor(ImportExecutor importExecutor) {
		this.importExecutor = importExecutor;
	}

	static {
		try {
        	WTProperties wtproperties = WTProperties.getLocalProperties();
        	ONE_TRANSACTION = wtproperties.getProperty("wt.load.oneTransactionBlock",true);
            CACHE_SIZE = IxbHndHelper.getIxbProperty(MASTER_UFID_MASTERED_CACHE_SIZE_KEY_NAME, 100);
    		numThreads = wtproperties.getProperty("wt.ixb.import.maxThreads", 1);
    		if (numThreads <= 0 ) numThreads = 1;
    		numObjPerThread = wtproperties.getProperty("wt.ixb.import.objPerThreadGuidance", 1);
    		if (numObjPerThread <= 0 ) numObjPerThread = 1;   
    		
    		int batchSize = wtproperties.getProperty("wt.ixb.import.batchSize", 10000);
    		if (batchSize <= 0)  {IMPORT_BATCH_SIZE = 1;}
    		else {IMPORT_BATCH_SIZE = batchSize;}
    		
    		noOfContentImporterThreads = wtproperties.getProperty("wt.ixb.import.maxContentImporterThreads", 1);
    		if 	(noOfContentImporterThreads <= 0) noOfContentImporterThreads = 1;

		} catch (Throwable ex) {
            throw new ExceptionInInitializerError(ex);
        }
	}
	/**
	 * Parses the stream with the importer's validate flag and then queues it through
	 * doImport(IxbDocument). The returned value is the parsed document, not the tuned copy that
	 * was queued. Nothing is imported until finalizeImport or doFinalizeImport runs.
	 */
	public IxbDocument doImport(InputStream in) throws WTException {
		IxbDocument doc = null;
		
		boolean log_env_started = false;		
		
		try {
			log_env_started = LogHelper.startIxbLogEnvironment(applicationImportHandler);
			doc = IxbHelper.newIxbDocument(in, validate, getContextData().isRecoverDTDErrors());
			doc = doImport(doc);
		} catch (WTException e) {
			e.printStackTrace();
			throw e;
		} finally {
			LogHelper.finishIxbLogEnvironment(log_env_started);
		}
				
		return doc;
	}


	/**
	 * Only records the DTD and queues the document under its own root tag; no conflict check or
	 * import happens here.
	 */
	public IxbDocument doImport(IxbDocument doc) throws WTException {
		boolean log_env_started = false;		
		
		try {
			log_env_started = LogHelper.startIxbLogEnvironment(applicationImportHandler);

			dtdFromXML = getDTDFromXML(doc);

			// Add the document to the list of documents waiting for importing
			insertInListForImport(doc, doc.getTag());
			countFilesImported++;
			if (countFilesImported%10==0) LogHelper.userLog( "43", Long.toString(countFilesImported), 50);
		  } finally {
			LogHelper.finishIxbLogEnvironment(log_env_started);
		  }
		  return doc;
	}


	/**
	 * Queues by the tag the caller gives, not by the document's own tag. It returns the tuned
	 * document, or null when no handler exists for that tag or when tuning yields nothing.
	 */
	public IxbDocument doImport(String fileName, String rootElementTag) throws WTException {
		boolean log_env_started = false;		
		try {
			log_env_started = LogHelper.startIxbLogEnvironment(applicationImportHandler);
			IxbDocument doc = getDocumentByFileName(fileName);
			dtdFromXML = getDTDFromXML(doc);
			return insertInListForImport(doc, rootElementTag);
		} catch (WTException e) {
			e.printStackTrace();
			throw e;
		} finally {
			LogHelper.finishIxbLogEnvironment(log_env_started);
		}

	}


	/**
	 * Runs the two-pass import of everything queued: every document is checked for conflicts
	 * first, and only then is every document imported. The finally block winds down content
	 * importer threads, clears ufids and local properties, and drops the id table even when the
	 * import fails.
	 */
	public void finalizeImport() throws WTException {
		boolean log_env_started = false;		
		
		htModifiedObjects = new Hashtable();
		
		try {
			log_env_started = LogHelper.startIxbLogEnvironment(applicationImportHandler);

			// Logs the final count only when the last in-loop progress message did not already
			// show it.
			if (countFilesImported%10!=0) LogHelper.userLog( "43", Long.toString(countFilesImported), 50);
			doCheckConflicts();
			doRealImport();
		} finally {
			finalizeContentImporter();
			getContextData().clearUfids();
			IxbHndHelper.finishIxbLocalProperties();
			
			htModifiedObjects = null;
			
			LogHelper.finishIxbLogEnvironment(log_env_started);
		}
	}	


	/**
	 * Interleaves the passes: each queued document is checked and then imported at once, inside a
	 * single transaction that does not depend on ONE_TRANSACTION. At the first unresolved conflict
	 * the labeled break leaves all three loops, but the finalize hooks and the commit still run,
	 * so documents imported before that point are kept.
	 */
	public void doFinalizeImport() throws WTException {
		boolean log_env_started = false;		
		htModifiedObjects = new Hashtable();
		
		try {
			log_env_started = LogHelper.startIxbLogEnvironment(applicationImportHandler);

			if (countFilesImported%10!=0) LogHelper.userLog( "43", Long.toString(countFilesImported), 50);

			countFilesImported = 0;
			
			// Iterate over the list, check conflicts and import document by document
			Transaction tx = new Transaction();
			try {
				tx.start();
				importLoop:
				for (Iterator elementImportPriorityList = impList.iterator();	elementImportPriorityList.hasNext();) {
					Vector x_List = (Vector) elementImportPriorityList.next();
					if (x_List == null) continue;

					for (Iterator additionalImportPriorityElementList = x_List.iterator(); additionalImportPriorityElementList.hasNext();) {
						Vector y_List = (Vector) additionalImportPriorityElementList.next();
						if (y_List == null) continue;

						for (Iterator docElementList = y_List.iterator(); docElementList.hasNext(); ) {
	              
							Object value = docElementList.next();
							IxbDocument doc = null;
							if (value instanceof IxbDocument) {
								doc = (IxbDocument)value;
							} else {       				
								LogHelper.assertValue(false);
							}

						List partialImportSmallerListNew = new ArrayList();
						partialImportSmallerListNew.add(doc);

						// Sets the per-thread current object id so that handler calls made during
						// the checks find this document's flags.
						setCurrentObjId(doc);

						prepareForCheckConflicts(partialImportSmallerListNew);
						checkConflicts(doc);
						// Clears the current object after the check so that the import that
						// follows, or the next document, does not see it.
						getContextData().setCurrentObject(null);
						getContextData().setCurrentObjectId(null);

						// Stop importing at the first unresolved conflict
						if (generalConflictSet.hasUnresolvedConflicts()) {
							break importLoop;
						}

						prepareForImport(doc);
						importElement(doc);
						countFilesImported++;
	            		if (countFilesImported%10==0) LogHelper.userLog( "48", Long.toString(countFilesImported), 50);
					}
					// Cleared after each additional-priority group.
					setCurrentObjId(null);
				}
			}

				// Handler finalize hooks run before the commit, so their writes belong to the same
				// transaction.
				finalizeImportFinalize();
	          
				tx.commit();
				// Setting tx to null marks success; the finally block rolls back only while it is
				// still set.
				tx = null;
			} catch (Throwable t) {
				// A user exception is logged once with its own message and then again by the
				// generic branch below. Anything that is not a WTException is wrapped in one
				// before it is rethrown.
				if (t instanceof LogHelper.IxbUserException) {
					LogHelper.IxbUserException ue = (LogHelper.IxbUserException)t;
					LogHelper.devExc(ue, ue.getMessage());
				}
				if (t instanceof Exception) {
					LogHelper.devExc((Exception)t, "Import failed");
				} else {
					System.err.println("Import Failed:");
					t.printStackTrace();
				}
				if (t instanceof WTException) {
					throw (WTException)t;
				} else {
					throw new WTException(t);
				}
			} finally {
				if (tx != null) {
					tx.rollback();          
					PP("doFinalizeImport finished with EXCEPTION! Transaction is rollbacked.");
				}
			}


			LogHelper.userLog( "48", Long.toString(countFilesImported));
			LogHelper.userLog( "49", Long.toString(countOfNewObjects));
			LogHelper.userLog( "50", Long.toString(countOfOldObjects));
			LogHelper.userLog( "174", Long.toString(countOfUpdatedObjects));
			LogHelper.userLog( "110", Long.toString(countOfIgnoredObjects));
			LogHelper.userLog( "import_checkout_object", Long.toString(countOfCheckedOutObjects));	
		} finally {
			// This cleanup runs even when the import failed, so content importer threads are
			// always signalled.
			finalizeContentImporter();
			getContextData().clearUfids();
			IxbHndHelper.finishIxbLocalProperties();
			
			htModifiedObjects = null;
			LogHelper.finishIxbLogEnvironment(log_env_started);
		}
	}	 

	/**
	 * Without a level, messages are stored at level 200.
	 */
	@Override
	public void logMessage (String code, String description, Object[] parameters) throws WTException
	{
		applicationImportHandler.storeLogMessage(code, description, parameters, 200);
	}


	@Override
	public void logMessage (String code, String description, Object[] parameters, int jLevel) throws WTException
	{
		applicationImportHandler.storeLogMessage(code, description, parameters, jLevel);
	}
	
	/**
	 * previewOnly is set when the actor name is FederatePreview, and makes importRepository roll
	 * back. lightpreview comes only from the constructor that takes previewMode.
	 */
	private boolean needMapping = false;
	private boolean previewOnly = false;
	private boolean lightpreview = false;
	
	private boolean needContextMapping=false;
	private ImpLogger mappingLogger = null;
	
	/**
	 * The only constructor that records performConflictResolution; every other one leaves it
	 * false.
	 */
	Importer(ApplicationImportHandler aaplicationImportHandler, WTContainerRef targetContainer, String dtdId, IxbElement doc, Boolean overrideConflicts, Boolean validate,Boolean performConflictResolution) throws WTException {
		
		super("import", doc);

		initialize(aaplicationImportHandler, targetContainer, dtdId, null, null, overrideConflicts,validate); 

		this.performConflictResolution = performConflictResolution;
	}
	

	/**
	 * Builds from an XML source and optionally takes an XSL policy path, a container mapping file
	 * and an actor name, which initializeMappingandPolicy passes on.
	 */
	Importer(ApplicationImportHandler aaplicationImportHandler, WTContainerRef targetContainer, String dtdId, String xmlIn, String xslPolicyPath, String containerMappingFile, String actorName, Boolean overrideConflicts, Boolean validate)  throws WTException {
		super("import", xmlIn); 	
		initializeMappingandPolicy(aaplicationImportHandler, targetContainer, dtdId, xmlIn, xslPolicyPath, containerMappingFile, actorName, overrideConflicts, validate);
	}
	
	Importer(ApplicationImportHandler aaplicationImportHandler, WTContainerRef targetContainer, String dtdId, String xmlIn, String xslPolicyPath, String containerMappingFile, String actorName, Boolean overrideConflicts, Boolean validate, Boolean previewMode)  throws WTException {
		super("import", xmlIn); 	
		lightpreview = previewMode;
		initializeMappingandPolicy(aaplicationImportHandler, targetContainer, dtdId, xmlIn, xslPolicyPath, containerMappingFile, actorName, overrideConflicts, validate);
	}


	Importer(ApplicationImportHandler aaplicationImportHandler, WTContainerRef targetContainer, String dtdId, IxbElement doc, Boolean overrideConflicts, Boolean validate) throws WTException {
		super("import", doc);

		initialize(aaplicationImportHandler, targetContainer, dtdId, null, null, overrideConflicts, validate);
	}

	
	/**
	 * Preview mode depends on the exact actor name FederatePreview. A policy path is wrapped as a
	 * StreamSource for prepareDocForImport to use later.
	 */
	private void initializeMappingandPolicy(ApplicationImportHandler aaplicationImportHandler, WTContainerRef targetContainer, String dtdId, String xmlIn, String xslPolicyPath, String containerMappingFile, String actorName, Boolean overrideConflicts, Boolean validate) throws WTException
	{
		String actor = actorName;
		if("FederatePreview".equals(actor))
		{
			this.previewOnly = true;
		}
		
		if (xslPolicyPath != null) {
			xslPolicyFile = new StreamSource(xslPolicyPath);
			 PP("Importer constructor - xslPolicyFile :"+xslPolicyPath);
		}
		
	
		initialize(aaplicationImportHandler, targetContainer, dtdId, containerMappingFile, actor, overrideConflicts, validate);
	}
	
	/**
	 * Loads mapping tables for the last known repository. A PACKAGE application context forces
	 * needMapping on. If a repository is known, every mapping type is asked for in every
	 * container, so 3 types and 10 containers make 30 getMapping calls. The processor is then
	 * rooted at the target container path, or has no root when context mapping is on. Extended
	 * mapping is built whenever the context asks for it, whether or not needMapping is set.
	 */
	public void setMappingforLastknownRepository() throws WTException {
		
		if(IXApplicationContext.PACKAGE.equals(getContextData().getIXApplicationContext())){
			this.needMapping = true;
		}
		String lastKnownRepository = getLastKnownRepositoryForMapping();
		if (isNeedMapping()) {
			// load mappings for the last known repository in every container
			if (lastKnownRepository != null) {
				Set mappingTypes = new HashSet(
						IxbDocumentWrapper.definitionCache.values());
				// Kept in the field so that getAllContainers can return this same set later
				// without querying again.
				containers = getAllContainersInSystem();
				for (String oneType : (Set<String>) mappingTypes) {
					for (WTContainerRef cref : containers) {
						Object mappingInfo = MappingHelper.service.getMapping(
								oneType, lastKnownRepository, cref, null);
						if (mappingInfo != null) {
							// Starts a new set the first time a type is found; put is repeated on
							// every hit, which changes nothing once the set is stored.
							HashSet<Object> oneCache = mappingInfoCache.get(oneType);
							if (oneCache == null) {
								oneCache = new HashSet<Object>();
							}
							oneCache.add(mappingInfo);
							mappingInfoCache.put(oneType, oneCache);
						}
					}
				}
			}
			// Create the processor here for mapping and populate it from the cache
			processor = (needContextMapping) ? new MappingProcessor(): 
							new MappingProcessor(IxbHndHelper.getPathOfContainer(targetContainer)); 
			addMappingToProcessor(mappingInfoCache);
		}
		if (getContextData().getUseExtendedMapping()) {
			extendedMappingProcessor = new ExtendedMappingProcessor(
						getContextData().getIXApplicationContext(),
							lastKnownRepository, targetContainer);
		}
	}
	
	
	/**
	 * Adds the cached preference mappings to the mapping processor.
	 * Values the current user has no access to are masked.
	 * 
	 * @throws WTException
	 */
	public void addMappingToProcessor(final Map<String, HashSet<Object>> cache) throws WTException {
		for (String key : new HashSet<String>(cache.keySet())) {
			HashSet<Object> mappingSet = cache.get(key);
			for (Object oFA : mappingSet) {
				if (oFA instanceof Set) {
					for (MultiValuedPreferenceInstance mvp : (HashSet<MultiValuedPreferenceInstance>) oFA) {
						String context = null;
						String rawPrimaryMappedValue = (String) mvp.getValueValue();
						WTContainer con = (WTContainer) mvp
								.getPreferenceInstance().getWTContainer();
						if (con != null) {
							context = IxbHndHelper.getPathOfContainer(newWTContainerRef(con));
						}
						String primaryMappedValue = getMVPValue(key,
								mvp.getValueValue());
						if (key.equals("FederationContextMapping")) {
							context = null;
						}
						processor.addMapping(mvp.getValueKey(), primaryMappedValue, context, key);
					} // For mapped value collections
				} // oFA instancof Collection
			}
		}
	}

	/**
	 * Lifecycle, user and security label mappings pass through unchanged. Owning organization
	 * values are checked by looking up the organization; every other type is checked by resolving
	 * the value to a persistable. If the check fails the value becomes the mask text. A context
	 * mapping that passes is replaced by the path of the resolved container.
	 */
	private String getMVPValue(final String type, final String suppliedValue) throws WTException {
		String returnString = suppliedValue;
		int mark = 0;
		String MASK_TEXT ="(Secured information)";
		if (type.equals("FederationLifecycleMapping")) {
			return returnString;
		}
		else if (type.equals("FederationUserMapping")) {
			return returnString;
		}
		else if (type.equals("FederationSecurityLabelMapping")) {
			return returnString;
		}
		else {
			boolean access = false;
			if(type.equals("FederationOwningOrgMapping")){
			 // For checking the organization is present or not
			  access = checkOrgAccess(suppliedValue);
			}else{
				access = hasAccess(suppliedValue);
			}
			if (access) {
				if (type.equals("FederationContextMapping")) {
					// checking access for persistable obj
					WTContainer con = (WTContainer) IxbHndHelper.getPersistableObj(suppliedValue);
					if(con!=null){
						returnString = IxbHndHelper.getPathOfContainer(newWTContainerRef(con));
					}
				}
			} else {
				// for secured info
				returnString = MASK_TEXT;
			}

		}
		return returnString;
	}
	
	/**
	 * Only the text before the first colon is looked up, so a value like org:extra looks up org,
	 * and a value with no colon is looked up whole. A failed lookup is printed and treated the
	 * same as not found, which returns false.
	 */
	private boolean checkOrgAccess(final String primaryValue) {
		WTOrganization org = null;
			String[] orgDetails = primaryValue.split(":");
			try {
				org = (WTOrganization) OrganizationServicesHelper
						.getPrincipalByOidORDN(orgDetails[0]);
			} catch (WTException e) {
				e.printStackTrace();
			}
			if (org == null) {
				return false;
			}
		return true;
	}

	/**
	 * Any exception while resolving the value counts as no access rather than being passed on.
	 */
	private boolean hasAccess(final String primaryValue) {
		try {
			Object obj = IxbHndHelper.getPersistableObj(primaryValue);
			if(obj!=null){
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Records the target container and its id and defaults the actor name. It then reads the
	 * optional container mapping file: for example, a container element with source-container A
	 * and a target-container path that resolves adds A mapped to that ref. A read failure is
	 * printed and not thrown, so the mapping table may be partly filled.
	 */
	private void initialize(ApplicationImportHandler aaplicationImportHandler, WTContainerRef targetContainer, String dtdId, String containerMappingFile, String actorName, Boolean overrideConflicts, Boolean validate) throws WTException {

		this.targetContainer = targetContainer;
		this.targetContainerId = IxbHndHelper.getContainerId(this.targetContainer);

		if (actorName == null) {
			this.actorName = "PickExistingObject";
		} else {
			this.actorName = actorName;
		}


		htContainerMapping = new Hashtable();

		if (containerMappingFile != null)  {
			// Load this file and get the containers
			InputStream in = null;
			try {
				in = new FileInputStream(containerMappingFile);
				IxbDocument doc = IxbHelper.newIxbDocument(in, false);
				if (doc!=null) {
					Enumeration eContainer = doc.getElements(XML_TAG_CONTAINER);
					while (eContainer.hasMoreElements()) {
						IxbElement container = (IxbElement)eContainer.nextElement();
						// Read from the XML File and add to list

						String sourceContainer = container.getValue(XML_TAG_SOURCE_CONTAINER);
						String targetContainerPath = container.getValue(XML_TAG_TARGET_CONTAINER);

            PP(" initialize - container mapping : " + sourceContainer + " into " + targetContainerPath);
						if (sourceContainer!=null && targetContainerPath != null) {
							WTContainerRef containerRef = this.getContainerRefFromPath(targetContainerPath);
							PP("initialize - ContainerRef :" + containerRef);
							if (containerRef != null) {
								htContainerMapping.put(sourceContainer, containerRef);
							}

						}			
					}
				}
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ioe) {
					}
				}
				in = null;			
			}
		}

		// The remaining setup (handler, flags, conflict set, context data) is shared with the
		// constructors that take no mapping file.
		initialize(aaplicationImportHandler, dtdId, overrideConflicts, validate);
	}

	/**
	 * Starts one ContentImporter per configured content thread. They all share one queue and a
	 * latch sized to the thread count, which finalizeContentImporter waits on. For PACKAGE imports
	 * each importer is told to skip updating the content format. It returns early when there is no
	 * IX application context.
	 */
	public void initializeContentImporter() throws WTException {
		
		if(getContextData().getIXApplicationContext() != null){
			this.useParallelContentImport = true;
		}

		if (this.useParallelContentImport == false)
			return;

		final boolean surpressSetExpiryDate = IXApplicationContext.PACKAGE.equals(getContextData().getIXApplicationContext());
		
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("Importer.initializeContentImporter() - Package Import: "+ surpressSetExpiryDate);
		}
		
		final Collection<ContentImporter> contentImporterSet = new ArrayList<ContentImporter>();
		this.contentImportLatch = new CountDownLatch(noOfContentImporterThreads);
		this.contentImportqueue = new LinkedBlockingQueue<ImportContentInfo>();
		ContentImporter obj_import;

		for (int i = 0; i < noOfContentImporterThreads; i++) {
			obj_import = new ContentImporter(contentImportqueue, contentImportLatch, this);
			obj_import.setSkipUpdateContentFormat(surpressSetExpiryDate);
			contentImporter.add(obj_import);
			contentImporterSet.add(obj_import);
		}

		ExecutorServiceFactory esf = ExecutorServiceFactory.getDefault();
		try {
			// A failure to create the executor is wrapped in WTException, and no tasks are
			// submitted in that case.
			execService = esf.newExecutorService(contentImporterSet.size(), true);
		} catch (Exception e) {
			throw new WTException(e);
		}
		ExecutorServiceFactory.submitAll(execService, contentImporterSet);

	}

	/**
	 * Null Booleans fall back to the ixb properties import.parser.validate and
	 * import.overrideConflicts, both false by default. The thread-error holder exists only when
	 * more than one import thread is configured. A new ImportContextData replaces any earlier one.
	 * Exceptions are sent to LogHelper.devExc instead of being thrown.
	 */
	private void initialize(ApplicationImportHandler aaplicationImportHandler, String dtdId, Boolean overrideConflicts, Boolean validate) throws WTException {
		try {

			dtd = dtdId;

			this.applicationImportHandler = aaplicationImportHandler;
			this.mappingLogger = new ImpLogger();

			if (validate != null ) {
				this.validate = validate.booleanValue();
			} else {
				this.validate = IxbHndHelper.getIxbProperty("import.parser.validate", false);
			}

			boolean overrideConfl;
			if (overrideConflicts != null) {
				overrideConfl = overrideConflicts.booleanValue();
			} else {
				overrideConfl = IxbHndHelper.getIxbProperty("import.overrideConflicts", false);
			}
			generalConflictSet = new IXBImpConflictSet(overrideConfl);
			if (numThreads > 1) {
				multiThreadedException =  new IXBImpMultiThreadedExceptionHolder();
			}

			expImpContextData = new ImportContextData();

			detailedStatus = IxbHndHelper.getIxbProperty("import.detailedStatus",false);
			if(expImpContextData.isPartialImport()) {
				MethodContext.getContext().put("wt.ixb.import.partialimport",new Boolean(true));
			}

		} catch (Exception e) {
			LogHelper.devExc(e, "Importer constructor");
		}
	}

	/**
	 * The validate argument applies only to parsing this stream; the importer's own validate field
	 * is left as it is.
	 */
	public void doImport(InputStream in, boolean validate) throws WTException {
		 PP("METHOD wt.ixb.publicforapps.Importer.doImport (InputStream docStream, boolean validate) IS DEPRICATED. It has no 'validate' parameter now; 'validate' parameter should be supplied once for the whole Importer");

		 boolean log_env_started = false;		
		 
		 try {
			 log_env_started = LogHelper.startIxbLogEnvironment(applicationImportHandler);
			 IxbDocument doc = IxbHelper.newIxbDocument(in, validate);
			 doImport(doc);
		 } finally {
			 LogHelper.finishIxbLogEnvironment(log_env_started);
		 }
	}


	/**
	 * Imports everything queued and then empties the queue and resets the file count, so the same
	 * importer can take a new set of documents.
	 */
	public void finishImport() throws WTException {
		finalizeImport();
		impList.clear();
		countFilesImported = 0;
	}


	/**
	 * Imports documents from the specified files in 2 passes:
	 * 1. check conflicts;
	 * 2. perform real import.
	 * @param fileNames The list of names of XML files to import.
	 * @throws WTException
	 */
	public void importFiles(Vector<String> fileNames) throws WTException {
		// Each file is read and parsed twice, once per pass. In an archive restore context,
		// IXConflictHelper.processConflicts runs between the passes.
		boolean log_env_started = LogHelper.startIxbLogEnvironment(getApplicationImportHandler());
		try {
			// 1. Check conflicts:
			checkConflicts(fileNames);
			
			if(ArchiveHelper.isArchiveRestoreContext(this))
				IXConflictHelper.processConflicts();
			
			// 2. Do real import:
			doRealImport(fileNames);
		} finally {
			LogHelper.finishIxbLogEnvironment(log_env_started);
		}
	}
	

	/**
	 * A file that fails to open, parse or check is logged and skipped, and the loop goes on. The
	 * class and attribute finalization then runs once, after every file has been seen.
	 */
	private void checkConflicts(Vector<String> fileNames) throws WTException {
		PP("Checking conflicts for " + fileNames.size() + " XML files");
		for (String fileName : fileNames) {
			PP("Checking conflicts for " + fileName);
			try (final InputStream inputStream = getApplicationImportHandler().getContentAsInputStream(fileName)) {
				checkConflicts(IxbHelper.newIxbDocument(inputStream, this.validate, getContextData().isRecoverDTDErrors()));
			} catch (WTException | IOException ex) {
				logXMLFileProcessingError(fileName, ex);
			}
		}
		PP("Finished checking conflicts");
		finalizeCheckConflicts(); // not included in the 'for' cycle above
	}
	
	
	/**
	 * All files share one transaction. A WTException or IOException from one file is logged and
	 * that file is skipped without undoing the others; any other exception leaves tx set, and the
	 * finally block then rolls everything back.
	 */
	private void doRealImport(Vector<String> fileNames) throws WTException {
		Transaction tx = new Transaction();
		try {
			tx.start();
			PP("Started real import of " + fileNames.size() + " XML files");
			for (String fileName : fileNames) {
				PP("Importing " + fileName);
				try (final InputStream inputStream = getApplicationImportHandler().getContentAsInputStream(fileName)) {
					importElement(IxbHelper.newIxbDocument(inputStream, this.validate, getContextData().isRecoverDTDErrors()));
				} catch (WTException | IOException ex) {
					logXMLFileProcessingError(fileName, ex);
				}
			}
			PP("Finished real import");
			tx.commit();
			tx = null;
		} finally {
			if (tx != null) {
				tx.rollback();
			}
		}
	}
	
	

	// ==========================================================
	// ================== "PREVIEW" VERSIONS: ===================
	// ==========================================================
	
	
	public void doPreview(InputStream in) throws WTException {
		
		boolean log_env_started = false;		
		
		try {
			log_env_started = LogHelper.startIxbLogEnvironment(this.applicationImportHandler);
			IxbDocument doc = IxbHelper.newIxbDocument(in, this.validate, getContextData().isRecoverDTDErrors());
			doPreview(doc);
		} finally {
			LogHelper.finishIxbLogEnvironment(log_env_started);
		}
	}

	/**
	 * Queues exactly as doImport(IxbDocument) does, and also keeps the tuned document in the local
	 * variable.
	 */
	public void doPreview(IxbDocument doc) throws WTException {
		boolean log_env_started = false;		
		
		try {
			log_env_started = LogHelper.startIxbLogEnvironment(applicationImportHandler);

			dtdFromXML = getDTDFromXML(doc);

			// Add the document to the list of documents waiting for importing
			doc = insertInListForImport(doc, doc.getTag());
			countFilesImported++;
			if (countFilesImported%10==0) LogHelper.userLog( "43", Long.toString(countFilesImported), 50);
		} finally {
			LogHelper.finishIxbLogEnvironment(log_env_started);
		}
	}


	public void doPreview(String fileName, String rootElementTag) throws WTException {
		boolean log_env_started = false;		
		
		try {
			log_env_started = LogHelper.startIxbLogEnvironment(applicationImportHandler);
			IxbDocument doc = getDocumentByFileName(fileName);
			dtdFromXML = getDTDFromXML(doc);
			insertInListForImport(doc, rootElementTag);
			
		} catch (WTException e) {
			e.printStackTrace();
			throw e;
		} finally {
			LogHelper.finishIxbLogEnvironment(log_env_started);
		}
	}


	/**
	 * Checks conflicts for all queued documents and then previews them. Unlike finalizeImport, it
	 * does not wind down content importers or clear ufids, and htModifiedObjects stays set
	 * afterwards.
	 */
	public void finalizePreview() throws WTException {
		boolean log_env_started = false;		
		
		htModifiedObjects = new Hashtable();
		
		try {
			log_env_started = LogHelper.startIxbLogEnvironment(applicationImportHandler);

			if (countFilesImported%10!=0) LogHelper.userLog( "43", Long.toString(countFilesImported), 50);
			doCheckConflicts();
			doRealPreview();
		} finally {
			IxbHndHelper.finishIxbLocalProperties();
			LogHelper.finishIxbLogEnvironment(log_env_started);
		}
	}
	
	
	/**
	 * Walks the queue in priority order and calls each handler's previewElement. No transaction is
	 * opened here. Failures are logged and rethrown as WTException.
	 */
	private void doRealPreview() throws WTException {
		
		countFilesImported = 0;
	
		try {
			Vector x_List, localImpList;
			Enumeration e, list;
			for (e=impList.elements(); e.hasMoreElements();) {
				x_List = (Vector)e.nextElement();
				if (x_List==null) {
					continue;
				}
				for (list=x_List.elements(); list.hasMoreElements();) {
					localImpList = (Vector)list.nextElement();
					if (localImpList==null) {
						continue;
					}
					for (Enumeration docList=localImpList.elements(); docList.hasMoreElements();) {
						Object element = docList.nextElement();

						IxbDocument doc = null;
						if (element instanceof IxbDocument) {
							doc = (IxbDocument)element;
						} else {       				
							LogHelper.assertValue(false);
						}

						prepareForImport(doc);
						previewElement(doc);

						countFilesImported++;
						if (countFilesImported%10==0) LogHelper.userLog( "86", Long.toString(countFilesImported), 50);
					}
				}
			}
		}
		catch (Throwable t) {
			if (t instanceof Exception) {
				LogHelper.devExc((Exception)t, "Import failed");
			} else {
				System.err.println("Import Failed:");
				t.printStackTrace();
			}
			// Re-throw all exceptions as WTExceptions
			if (t instanceof WTException) {
				throw (WTException)t;
			} else {
				throw new WTException(t);
			}		
		}
		LogHelper.userLog( "86", Long.toString(countFilesImported));
	}


	/**
	 * The action shown in the log defaults to PickExistingObject when the document has none.
	 * Handler exceptions are printed and passed to LogHelper.devExc rather than rethrown here.
	 */
	public void previewElement(IxbElement doc) throws WTException {
		String tag = doc.getTag();

		PP("previewElement tag=<" + tag + ">");
		try {
			ElementImporter importHandler = getImportHandler(tag);
			if (importHandler != null) {
				String displayId = importHandler.getObjectDisplayID(doc, this);
				String action = doc.getValue ("actionInfo/action");
				if (action== null ) {
					action = "PickExistingObject";
				}
				LogHelper.userLog( "53", displayId, IxbActionsHelper.getActorDisplayName(action), 10);
				importHandler.previewElement(doc, this);
			} else {
				LogHelper.userLog( "52", tag, dtd, 10);
			} 			
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.devExc(e, "previewElement value=" + doc + ", tag=<" + tag + ">");
		}
	} // public void previewElement(IxbElement doc)




	// ====================================================
	// ================== PRIVATE METHODS: ================
	// ====================================================
	
	
	private void doCheckConflicts() throws WTException {
		
		countFilesImported = 0;
		
		LogHelper.userLog( "45");
		
		Vector x_List, localImpList;
		Enumeration e, list;
		
		for (e=impList.elements(); e.hasMoreElements();) {
			x_List = (Vector)e.nextElement();
			if (x_List==null) {
				continue;
			}
			for (list=x_List.elements(); list.hasMoreElements();) {
				localImpList = (Vector)list.nextElement();
				if (localImpList==null) {
					continue;
				}
				for (Enumeration docList=localImpList.elements(); docList.hasMoreElements();) {
					Object value = docList.nextElement();

					IxbDocument doc = null;
					if (value instanceof IxbDocument) {
						doc = (IxbDocument)value;
					} else {       				
						LogHelper.assertValue(false);
					}
				
					List partialImportSmallerListNew = new ArrayList();
					partialImportSmallerListNew.add(doc);
					setCurrentObjId(doc);
					prepareForCheckConflicts(partialImportSmallerListNew);
					checkConflicts(doc);
					getContextData().setCurrentObject(null);
					getContextData().setCurrentObjectId(null);
					
					countFilesImported++;
					
					if (countFilesImported%10 == 0) {
					 LogHelper.userLog("46",  Long.toString(countFilesImported),50);
					}
				}
			}
		}
		// Cleared once after the whole pass instead of per document.
		setCurrentObjId(null);
		
		
		LogHelper.userLog("46",Long.toString(countFilesImported));
		
		// Runs once after every document has been checked, so the class and attribute handlers can
		// judge the whole set together.
		finalizeCheckConflicts();
	}

	
	/**
	 * Second pass of finalizeImport. It prepares and imports each queued document in priority
	 * order and then runs the handler finalize hooks. When ONE_TRANSACTION is true, all of this
	 * commits or rolls back as a unit.
	 */
	private void doRealImport() throws WTException {
		
		countFilesImported = 0;
				
		LogHelper.userLog( "47");
		Transaction tx = new Transaction();
		try {
			if (ONE_TRANSACTION) {
				tx.start();   
			}   

			Vector x_List, localImpList;
			Enumeration e, list;
			
			for (e=impList.elements(); e.hasMoreElements();) {
				x_List = (Vector)e.nextElement();
				if (x_List==null) {
					continue;
				}
				for (list=x_List.elements(); list.hasMoreElements();) {
					localImpList = (Vector)list.nextElement();
					if (localImpList==null) {
						continue;
					}
					for (Enumeration docList=localImpList.elements(); docList.hasMoreElements();) {
						Object value = docList.nextElement();

						IxbDocument doc = null;
						if (value instanceof IxbDocument) {
							doc = (IxbDocument)value;
						} else {       				
							LogHelper.assertValue(false);
						}
					
					
						prepareForImport(doc);
						importElement(doc);

						countFilesImported++;
						
						if (countFilesImported%10 == 0) {
							LogHelper.userLog( "48", Long.toString(countFilesImported), 50);
						}
					}
				}
			}
			finalizeImportFinalize();
			if (ONE_TRANSACTION) {
				tx.commit();
				tx = null;
			}
		} catch (Throwable t) {
			if (t instanceof LogHelper.IxbUserException) {
				LogHelper.IxbUserException ue = (LogHelper.IxbUserException)t;
				LogHelper.devExc(ue, ue.getMessage());
			}
			if (t instanceof Exception) {
				LogHelper.devExc((Exception)t, "Import failed");
			} else {
				System.err.println("Import Failed:");
				t.printStackTrace();
		    }
				
			if (t instanceof WTException) {
				throw (WTException)t;
			} 
			else {
				throw new WTException(t);
			}
		} finally {
			if (ONE_TRANSACTION && tx != null) {

				tx.rollback();          
				PP("doRealImport finished with EXCEPTION! Transaction is rollbacked.");
			}
		}

		LogHelper.userLog( "48", Long.toString(countFilesImported));
		LogHelper.userLog( "49", Long.toString(countOfNewObjects));
		LogHelper.userLog( "50", Long.toString(countOfOldObjects));
		LogHelper.userLog( "174", Long.toString(countOfUpdatedObjects));
		LogHelper.userLog( "110", Long.toString(countOfIgnoredObjects));
		LogHelper.userLog( "import_checkout_object", Long.toString(countOfCheckedOutObjects));		
	} // private void doRealImport() throws WTException {

	
	/**
	 * Cross-release imports are refused first: when the document's DTD conflicts, a user error is
	 * raised. The DTD is taken from this document only if none is known yet. A handler exception
	 * is passed to devExc with the tag for context.
	 */
	private void checkConflicts(IxbDocument doc) throws WTException {
		// Check for conflicts with the DTD version prior to import
	    if (dtdFromXML == null) {
	      dtdFromXML = getDTDFromXML(doc);
	    }
	    if (IxbHelper.checkDTDConflict(dtdFromXML)) {
	      LogHelper.userError("cross_release_import_not_allowed");
	    }
	    String tag = doc.getTag();
	    try {
	      ElementImporter importHandler = getImportHandler(tag);
	      if (importHandler != null) {
	        LogHelper.userLog("51", importHandler.getObjectDisplayID(doc, this), 10);
	        importHandler._checkConflicts(doc, this);
	      } else {
	        LogHelper.userLog("52", tag, dtd, 10);
	      }
	    }
	    catch (Exception e) {
	      LogHelper.devExc(e, "checkConflicts value=" + doc + ", tag=<" + tag + ">");
	    }
	  }

	/**
	 * Groups documents by tag and then by action, and passes each group to the handler in slices
	 * of getBatchSize. With 25 documents and a batch size of 10, the slices are 0 to 10, 10 to 20
	 * and 20 to 25; a group of 10 or fewer is passed as is, with no subList. The DTD comes from
	 * the first document, so the list must not be empty.
	 */
	private void checkConflictsBatch(List<IxbDocument> docList) throws WTException {
		// Check for conflicts with the DTD version prior to import
	    if (dtdFromXML == null) {
	      dtdFromXML = getDTDFromXML(docList.get(0));
	    }
	    if (IxbHelper.checkDTDConflict(dtdFromXML)) {
	      LogHelper.userError("cross_release_import_not_allowed");
	    }
	    
	    int batchSize = getBatchSize();
	    String tag = null;
	    try {
	    	for (Map.Entry<String, Map<String, List<IxbElement>>> actionMap: buildTagActionMap(docList).entrySet()) {
	    		// The tag is kept outside the loop so that the error message can name the tag that
	    		// was being handled when the failure happened.
	    		tag = actionMap.getKey();
	    		ElementImporter importHandler = getImportHandler(tag);
	    		if (importHandler != null) {
	    			for (Map.Entry<String, List<IxbElement>> elementList : actionMap.getValue().entrySet()) {
	    				String action = elementList.getKey();
	    				List<IxbElement> docs = elementList.getValue();
	    				
	    				for(int fromIndex = 0; fromIndex < docs.size(); fromIndex+=batchSize) {
	    					List<IxbElement> batch = (fromIndex == 0 && docs.size() <= batchSize)?  docs : docs.subList(fromIndex, Math.min((fromIndex+batchSize), docs.size())  );
	    					String handlerName = importHandler.getClass().getName();
	    			        String pointName = "ProfAction_"+handlerName+"_Importer_checkConflictsForBatch";
	    			        // Each batch call is timed under a profile point named after the
	    			        // handler class.
	    			        try (ProfilePoint ptHandlerAction = ProfilePoint.profileAction(pointName)) {
	    			        	importHandler._checkConflicts(batch, this, action, tag);
	    			        }
	    				}
	    			}
	    		} else {
	    			LogHelper.userLog("52", tag, dtd, 10);
	    		}
	    	}
	    }
	    catch (Exception e) {
	      LogHelper.devExc(e, "checkConflicts value=" + docList + ", tag=<" + tag + ">");
	    }
	  }

	private void finalizeCheckConflicts() throws WTException {
	  try {
		  // Class handlers finish first and attribute handlers second, both with this importer as
		  // context.
		  generalConflictSet.finalizeCheckConflictsForClasses(this, ixbHandlersManager.getClassHandlers());
		  generalConflictSet.finalizeCheckConflictsForAttributes(this, attributeExporterImporterManager.getAttributeHandlers());
	  }
	  catch (Exception e) {
	      LogHelper.devExc(e, "finalizeCheckConflicts");
	  }
	}

	/**
	 * Synchronized so that concurrent callers do not build the conflict messages at the same time.
	 */
	private synchronized void finalizeMessagesForCheckConflicts() throws WTException {
	  try {
		 generalConflictSet.finalizeMessagesForCheckConflicts();
				  
	  }
	  catch (Exception e) {
	    LogHelper.devExc(e, "finalizeMessagesForCheckConflicts");
	  }
	}

	/**
	 * Lets the class and attribute handler managers get ready for a single element just before it
	 * is imported.
	 */
	private void prepareForImport(IxbElement ie) throws WTException {
		try {
			List elements = new ArrayList();
			elements.add(ie);
			ixbHandlersManager.prepareForImport(elements);
			attributeExporterImporterManager.prepareForImport(elements);
			
			Vector x_List = null;
			try {
				x_List = (Vector)impList.elementAt(50);
			} catch(ArrayIndexOutOfBoundsException aie) { 
				LogHelper.devLog("prepareForImport: " + aie.toString());
			}
			if (x_List!=null) {
				int count = x_List.size();
				for (int i=0; i<count; i++) {
					// Entries are only type-checked here; nothing is substituted
					if (((Vector)x_List.get(i)) == null) {
					}
				}
			    impList.setElementAt(x_List, 50);    
			} // if (x_List!=null) {
		} catch (Exception e) {
			LogHelper.devExc(e, "prepareForImport");
		}			
	}



	public Vector getIgnoredObjects() {
		return vIgnoredObjects;
	}

	public Vector getNotCreateLinkObjects() {
		return vNotCreateLinkObjects;
	}

	/**
	 * Adds the object only if it is not already there, so repeated calls keep one entry.
	 */
	public void addToNotCreateLinkObjects(Object obj) {
		if(!vNotCreateLinkObjects.contains(obj))
			this.vNotCreateLinkObjects.addElement(obj);
	}
	

	/**
	 * Wraps one element in a list and imports it with the action read from the element itself.
	 */
	public void importElement(IxbElement doc) throws WTException {
		
		LogHelper.startIxbLogEnvironment(applicationImportHandler);
		
		List elements = new ArrayList();
		elements.add(doc);
		importElements(IxbHndHelper.getActionName(doc, this), doc.getTag(), elements);
	}
	
	// Batch import of documents - list of documents and tag of topmost element
	public void importElements(String action, String rootElementTag, List<IxbElement> docs) throws WTException {
		ProfilePoint ptImportElement = ProfilePoint.profileAction("ProfAction_Importer_importElements");
		try {
			int docsSize = (docs == null)? 0: docs.size();

			String tag = rootElementTag;
			PP("importElement tag=<" + tag + "> + size=" + docsSize);

			// Unset the administrative lock flag while importing, restore it afterwards
			boolean is_admin_based_lock_enforced = false;
			try {
				// The returned flag says whether the lock was enforced before; only then is it
				// switched back on in the finally block.
				is_admin_based_lock_enforced = IxbHndHelper.setIXAppCtxBasedAdministrativeLockEnforced(this, false);
				
                Map currentTransaction = getCurrentTransactionMap();
                
                setIgnoreReviseTransitionFlag(currentTransaction);
                applyACLToNonLatestIteration(currentTransaction);				
				addSkipWorkFlowInitiation(currentTransaction);
			
				ElementImporter importHandler = getImportHandler(tag);
				if (importHandler != null) {
					List<IxbDocument> skipped = new ArrayList<IxbDocument>();
					
					for(int index = 0; index < docsSize; index++) {

						IxbElement elt=docs.get(index);
						preImportElementSteps(elt, importHandler, skipped);
							
						
					}
					setDocumentsStatus(skipped, IxbArtifactIXStatus.SKIPPED);
					skipped = null;
					List objectList = null;
					
					objectList = importHandler.importElements(docs, this, action, tag);
					
					// Import is done. So tell the import executor the contents that
					// have been imported.
					setStatusForContentFiles();

					if (objectList != null) {
						for (IxbHndHelper.ElementObjectPair pair: (List<IxbHndHelper.ElementObjectPair>) objectList) {
							Object object = pair.object;
							postImportElementSteps(object, importHandler);				
							logSuccess(pair.element, importHandler, object);
						}
					}					
				} else {
					LogHelper.userLog( "52", tag, dtd, 10);
				}
			} catch (LogHelper.IxbUserException ue) {
		        LogHelper.devExc(ue, ue.getMessage());
		        throw ue;
		    } catch (Exception e) {
				LogHelper.devExc(e, "importElement tag=<" + tag + ">");
				throw new WTException(e);
			}
			finally {
				// ... unset the flag:
				if (is_admin_based_lock_enforced) {
					IxbHndHelper.setIXAppCtxBasedAdministrativeLockEnforced(this, true);
				}
			}
		}
		finally {
			if (ptImportElement != null) {
				ptImportElement.close();
			}
		}
	} // public void importElement(IxbElement doc) throws WTException {
	
	/**
	 * Uses the shared map when the current transaction is shared and the global map otherwise, so
	 * the flags set below reach the code running in the same transaction.
	 */
	private Map getCurrentTransactionMap() throws WTException {
		boolean shared = false;
		if (null != Transaction.getCurrentTransaction() &&
				Transaction.getCurrentTransaction().isShared()) shared = true;
		
		// get the transactional map
		Map map =  (shared)? Transaction.getSharedMap(): Transaction.getGlobalMap();
		return map;
	}
	
	/**
	 * Set only for PACKAGE imports.
	 */
	private void setIgnoreReviseTransitionFlag( Map map ) throws WTException {
		boolean packageContext = IXApplicationContext.PACKAGE.equals(getContextData().getIXApplicationContext());
		if(packageContext) {
			map.put("IgnoreReviseTransition", true);	
		}
	}
	
	private void applyACLToNonLatestIteration( Map map ) {
		// Set on every import, whatever the application context.
		map.put("ApplyACLToNonLatestIter", Boolean.TRUE);
	}
	
	/**
	 * Both flags are set only for PACKAGE imports.
	 */
	private void addSkipWorkFlowInitiation(Map map) throws WTException {		
		boolean packageContext = IXApplicationContext.PACKAGE.equals(getContextData().getIXApplicationContext());
		if(packageContext){			
			map.put("SkipPhaseWorkflowInitiation", Boolean.TRUE);
			map.put("SkipLifecycleHistoryCreation", Boolean.TRUE);
		}
	}

	/**
	 * In an archive restore, only Archiveable objects that the handler reports as new are recorded
	 * as restored. Otherwise the object may be added to the summary event, and when
	 * emitpostimportevent is set it goes into the new, updated or skipped set. Objects from
	 * handlers that are not ClassExporterImporterTemplate always land in skipped. BinaryLink
	 * objects are left out of the business object count.
	 */
	private void postImportElementSteps(Object object, ElementImporter importHandler) throws WTException {
		ProfilePoint ptPostStep = ProfilePoint.profileAction("ProfAction_Importer_postImportElementSteps");
		try {
			if (ArchiveHelper.isArchiveRestoreContext(this))
			{
				if(object instanceof Archiveable)
				{
					boolean isNew = true;
					if(importHandler instanceof  ClassExporterImporterTemplate)
					{
						isNew=((ClassExporterImporterTemplate) importHandler).isObjectNew(object);
					}
					if(isNew)
						ArchiveHelper.addToRestoredObjectsSet((Persistable)object, this);
				}
			}
			else
			{
				if(IxbHelper.isSummaryEventContext()) {
					if (object instanceof Notifiable) {
						ImportSummaryEvent.getSummaryEvent().contribute((Notifiable)object);
					}
				}
				Boolean emitEvent = (Boolean)MethodContext.getContext().get("wt.ixb.emitpostimportevent");
			
				if (emitEvent != null && emitEvent.booleanValue() == true && object instanceof Notifiable) {
					if (importHandler instanceof ClassExporterImporterTemplate
							&& ((ClassExporterImporterTemplate)importHandler).isObjectNew(object)) {
						synchronized (newlyCreatedObjects) {
							newlyCreatedObjects.add(ObjectReference.newObjectReference((Persistable) object));
						}
					} else if (importHandler instanceof ClassExporterImporterTemplate
							&& ((ClassExporterImporterTemplate) importHandler).isUpdateObject(object)) {
						synchronized (updatedObjects) {
							updatedObjects.add(ObjectReference
									.newObjectReference((Persistable) object));
						}
					} else {
						synchronized (skippedObjects) {
							skippedObjects.add(ObjectReference
									.newObjectReference((Persistable) object));
						}
					}
				}
			}
			// maintain count of business objects
			if (!(object instanceof BinaryLink))
				increaseBusinessObjectTypeCount(object);
			importHandler.outputLog( object, this);
		}
		finally{
			if (ptPostStep != null) {
				ptPostStep.close();
			}
		}
	}

	
	/**
	 * For the Ignore action it records both the ufid and the masterUfid when they are present. It
	 * adds the unwrapped original document to skipped, because status is tracked against the
	 * original rather than the mapping wrapper. Every element, ignored or not, gets a log line
	 * with its display id and actor.
	 */
	private void preImportElementSteps(IxbElement doc, ElementImporter importHandler, List<IxbDocument> skipped) throws WTException {
		// Check action from doc
		String action = IxbHndHelper.getActionName(doc, this);
		
		if (action.equals("Ignore")) {
			String ufid = doc.getValue("ObjectID/ufid");
			if (ufid != null) this.vIgnoredObjects.addElement(ufid);
			ufid = doc.getValue("masterUfid");
			if (ufid != null) this.vIgnoredObjects.addElement(ufid);
			
			// Add it to the list of skipped docs for status tracking
			if (doc instanceof IxbDocumentWrapper) {
				skipped.add(((IxbDocumentWrapper)doc).getOrginalDoc());
			} else {
				skipped.add((IxbDocument) doc);
			}
		}
		
		LogHelper.userLog( "53", importHandler.getObjectDisplayID(doc, this), IxbActionsHelper.getActorDisplayName(action), 10);

	}
	

	// Kept to make the client API backward compatible
	@Deprecated
	public void doImport(IxbElement doc) throws WTException {
		PP("METHOD 'doImport (IxbElement doc)' is depricated. Please use 'importElement (IxbElement doc)' instead!");
		String tag = doc.getTag();
		

		PP("doImport tag=<" + tag + ">");
		try {
			ElementImporter importHandler = getImportHandler(tag);
			if (importHandler != null) {
				Object object = importHandler.importElement(doc, this);
				importHandler.outputLog( object, this);
			}			
		} catch (Exception e) {
			LogHelper.devExc(e, "doImport value=" + doc + ", tag=<" + tag + ">");
		}
	}

	/**
	 * Tells each content importer that no more work is coming, then waits on the latch and shuts
	 * down the executor. The list is cleared, so a second call sends no signals, and await returns
	 * at once once the latch has reached zero. An interrupt while waiting becomes a WTException.
	 */
	private void finalizeContentImporter() throws WTException {
		if (this.useParallelContentImport == false)
			return;

		Iterator<ContentImporter> itr = contentImporter.iterator();
		while(itr.hasNext()){
			itr.next().signalImportCompletion();
		}
		contentImporter.clear();
		try {
			if(contentImportLatch!=null){
				contentImportLatch.await();
			}
		} catch (InterruptedException e) {
			LogHelper.devExc(e, "Winding up Content Import Thread");
			throw new WTException(e);
		}
		execService.shutdown();
	}	
	
	
	/**
	 * Runs the class handler hooks, then the attribute hooks, then passes actions back to the
	 * reference handlers, and finally clears ufids. Failures are only logged, and content
	 * importers are always wound down afterwards.
	 */
	private void finalizeImportFinalize() throws WTException {
		try {
			// Execute the finalize hooks set by the handlers
			ixbHandlersManager.finalizeImport();
			attributeExporterImporterManager.finalizeImport();
			// Send the actions back to the class exporters.
			ixbRefHandlersManager.finalizeImport(this);
			getContextData().clearUfids();
		} catch (Exception e) {
			LogHelper.devExc(e, "finalizeImport");
		} finally {
			finalizeContentImporter();	
		}

	}

	/**
	 * Prefers the stored ApplicationData stream, with download events turned off, and otherwise
	 * asks the handler for an input stream. Any exception is logged and turns into a null return.
	 */
	private InputStream getInputStreamFromApplicationHandler(String fileName) throws WTException {
		try {
			ApplicationData  dataT = applicationImportHandler.getContentAsApplicationData(fileName);
			InputStream in = null;
			if (dataT != null) {
				Streamed streamed = (Streamed)dataT.getStreamData().getObject();
				// No download events here
				ContentServerHelper.service.skipDownloadEvents();
				in = streamed.retrieveStream();  
			} else {
				in = applicationImportHandler.getContentAsInputStream(fileName);
			}

			return in;
		} catch ( Exception e) {
			LogHelper.devExc(e, "getInputStreamFromApplicationHandler s=<" + fileName + ">");
		} 
		return null;
	}


	/**
	 * Places the tuned document in impList. With an empty list and import priority 3, setSize(4)
	 * leaves slots 0 to 2 null and slot 3 gets a new Vector. The additional priority is read from
	 * the tuned document and expands the inner Vector the same way. An unknown tag queues nothing
	 * and returns null.
	 */
	private IxbDocument insertInListForImport(IxbDocument doc, String rootElementTag) throws WTException {
		IxbDocument tunedIxbDocument = null;
		try {
			ElementImporter importHandler = getImportHandler(rootElementTag);
			if (importHandler != null) {
				int importPriority = importHandler.getImportPriority();
				if (impList.size()<importPriority+1)
					impList.setSize(importPriority+1);
				if (impList.elementAt(importPriority) == null)
					impList.setElementAt(new Vector(), importPriority);
				Vector x_List = (Vector)impList.elementAt(importPriority);
				// Now do a self tune. We will send the document
				// with the substituted XML data to the import method

				tunedIxbDocument = tuner.tuneXMLFile(doc);
	            if (tunedIxbDocument == null)
	            {
	               LogHelper.userLog("108", doc.getTag());
	            }
	            else
	            {
	               int x = importHandler.getAdditionalImportPriority(tunedIxbDocument);
	               if (x_List.size() < x + 1)
	               {
	                  x_List.setSize(x + 1);
	               }
	               if ((Vector)x_List.elementAt(x) == null)
	               {
	                  x_List.setElementAt(new Vector(), x);
	               }

	               ((Vector)x_List.elementAt(x)).addElement(tunedIxbDocument);
	            }   
			}
		} catch (Exception e) {
			LogHelper.devExc(e, "insertInListForImport doc=" + doc + ", rootElementTag=" + rootElementTag);
		}
		return tunedIxbDocument;
	}


	public ApplicationImportHandler getApplicationImportHandler()
	{
		return this.applicationImportHandler;
	}

	/**
	 * Lookup needs both the tag and a DTD. It tries the DTD read from the XML first and the
	 * importer's configured one second.
	 */
	public ElementImporter getImportHandler(String tag) throws WTException {
		PP("Get handler by using dtdFromXML :" +dtdFromXML);
		ElementImporter handler = ixbHandlersManager.getElementImporter(tag, dtdFromXML);
		if (handler == null) {
			// Fall back to the import's own dtd
			PP("Get handler by using import's dtd for tag :" +tag);
			handler= ixbHandlersManager.getElementImporter(tag, dtd);
		} 
		return handler;
	}


	/**
	 * Picks how to read the named document. JAXB through the XML handler is used only when that
	 * handler holds multiple files and the format needs JAXB. A repository handler with a non-JAXB
	 * format reads the document by name. Anything else is parsed from a stream. A parse failure is
	 * retried once without validation before a user error is logged and the original exception is
	 * thrown.
	 */
	synchronized public IxbDocument getDocumentByFileName(String fileName) throws WTException {
		IxbDocument doc = null;
		
		try {
			ApplicationImportHandler applicationImportHandlerLoc = getApplicationImportHandler();
			
			ExportImportFormatType exportImportFormatType = ((ApplicationImportHandlerTemplate)applicationImportHandlerLoc).getFormatType();
			
			boolean useJaxb = false;
			boolean needMultipleFilesAsContent = false;
			if (applicationImportHandlerLoc instanceof ApplicationImportHandlerForXml) {
				ApplicationImportHandlerForXml applicationImportHandlerLocForXml = (ApplicationImportHandlerForXml)applicationImportHandlerLoc;
				needMultipleFilesAsContent = applicationImportHandlerLocForXml.isMultiple();
				/*
				 * Use JAXB only if the documents must be "visible" to each other so that
				 * they can "talk" across the links. The latter is defined
				 * by 'needMultipleFilesAsContent'.
				 */
				if (needMultipleFilesAsContent && IxbHelper.needUseJAXB(exportImportFormatType)) {
					useJaxb = true;
				}
			}
			
			if (useJaxb) {
				// support JAXB in XML
				ApplicationImportHandlerForXml applicationImportHandlerForXml = (ApplicationImportHandlerForXml) applicationImportHandlerLoc;

				if (applicationImportHandlerForXml.getTable() == null) {
					applicationImportHandlerForXml.setTable(table);
				}
				
				doc = applicationImportHandlerForXml.getContentAsElement(
						fileName, this.validate);
			} else {
				if (applicationImportHandlerLoc instanceof ApplicationImportHandlerForRepository
						&& !IxbHelper.needUseJAXB(exportImportFormatType)) {
					ApplicationImportHandlerForRepository hndRep = (ApplicationImportHandlerForRepository) applicationImportHandlerLoc;
					IxbReadRepository ixbR = hndRep.getJarRepository();

					try {
						doc = ixbR.getDocumentByName(fileName);
					} catch (WTException wte) {
						doc = this.retryXMLParsingWithNoValidation(
								exportImportFormatType, fileName, needMultipleFilesAsContent, wte);
					}

				} else {

					InputStream in = getInputStreamFromApplicationHandler(fileName);

					try {
						doc = IxbHelper.newIxbDocument(exportImportFormatType, 
								fileName, in, this.validate, needMultipleFilesAsContent, table, getContextData().isRecoverDTDErrors());
					} catch (WTException wte) {
						doc = this.retryXMLParsingWithNoValidation(
								exportImportFormatType, fileName, needMultipleFilesAsContent, wte);
					}
				}
			}
		} catch (WTException x) {
			LogHelper.userError("error_process_xml_file", new Object[] {fileName});
			// Throw original WTException, don't create a new:
			throw x;
		}
		
		return doc;
	}
	
	/**
	 * Reparses without validation. The result is accepted only when no handler exists for its tag;
	 * a known object type rethrows the original validation failure.
	 */
	private IxbDocument retryXMLParsingWithNoValidation(
			ExportImportFormatType exportImportFormatType, String fileName, 
			boolean isMultiple, WTException infTh)
			throws WTException {
		IxbDocument ixbDocument = null;
		InputStream in = getInputStreamFromApplicationHandler(fileName);
		ixbDocument = IxbHelper.newIxbDocument(exportImportFormatType,	fileName, in, false, isMultiple, table, getContextData().isRecoverDTDErrors());
		
		ElementImporter eiOfObj = getImportHandler(ixbDocument.getTag());
		
		if (eiOfObj != null) {
			// a known object type must pass validation
			LogHelper.userError("error_process_xml_file", new Object[] {fileName});
			throw infTh;
		}
		
		return ixbDocument;
	}

	/**
	 * A wrapper is unwrapped first. A DOM document gives its system id, and other kinds are asked
	 * through IxbHelper.
	 */
	private String getDTDFromXML(IxbDocument doc) {
		String dtd = null;
		if (doc instanceof IxbDocumentWrapper) {
			doc = ((IxbDocumentWrapper)doc).getOrginalDoc();
		}

		if (doc instanceof IxbDomDocument) {
			dtd = ((IxbDomDocument)doc).getSystemId();
			PP("getDTDFromXML - Document System :" +dtd);
		} else {
			dtd = IxbHelper.getDTDFromExtenal(doc);
		}

		return dtd;
	}

	public boolean shouldPerformConflictResolution() {
		return this.performConflictResolution;
	}


	public String getActorName() {
		return this.actorName;
	}

	/**
	 * A pair with either side null is ignored.
	 */
	public void addToModifiedObjects(Object oldObject, Object newObject) {
		if ((oldObject == null) ||  (newObject == null))
			return;

		this.htModifiedObjects.put(oldObject, newObject);
	}
	public Object getNewIdFromOldId(Object oldId) {
		if ((htModifiedObjects == null) || (oldId == null))
			return null;

		return htModifiedObjects.get(oldId);
	}


	/**
	 * A ufid wins; localId is looked at only when there is no ufid. The element is changed in
	 * place and the same instance is returned.
	 */
	public IxbElement getElementForEndOfLink(IxbElement doc, String elementTag) throws WTException {
		// If the ufid (or localId) of the link end points to a modified ID,
		// the element is updated with the new ID.
		// The 2nd parameter is not used.
		if (doc == null)
			return doc;
		
		String ufid = doc.getValue("ufid");

		if (ufid != null) {
			PP("getElement ..., ufid in endXML : " + ufid + "\nTag : " + doc.getTag());
			String newUfid =(String) getNewIdFromOldId(ufid);

			if (newUfid != null) {
				doc.setValue("ufid", newUfid);
				PP("getElement ..., new ufid in endXML : " + doc.getValue("ufid") + "\nTag : " + doc.getTag());
			}
		} else {
			String localId = doc.getValue("localId");
			if (localId != null) {
				PP("getElement ..., ufid in endXML : " + localId + "\nTag : " + doc.getTag());
				String newUfid =(String) getNewIdFromOldId(localId);

				if (newUfid != null) {
					doc.setValue("localId", newUfid);
					PP("getElement ..., new ufid in endXML : " + doc.getValue("localId") + "\nTag : " + doc.getTag());
				}
			}
		}

		return doc;
	}

	
	public WTContainerRef getTargetContainerRef() throws WTException {
		return this.targetContainer;
	}

	public String getTargetContainerId() throws WTException {
		return this.targetContainerId ;
	}
	


	/**
	 * Keyed by Thread, and entries are never removed here, so data lasts as long as the importer.
	 * Each thread reads and writes only the entry under its own key.
	 */
	protected ThreadedImporterData getCurrentThreadedImporterData() {
	
		ThreadedImporterData td = null;
		Thread t = Thread.currentThread();
		if (htThreadToThreadedImporter.containsKey(t)) {
			td = htThreadToThreadedImporter.get(t);
		} else {
			// first call
			td = new ThreadedImporterData();
			htThreadToThreadedImporter.put(t, td);
		}
		
		return td;
	}

	private final Hashtable<Thread, ThreadedImporterData> htThreadToThreadedImporter = new Hashtable<Thread, ThreadedImporterData>();



	/**
	 * Stored against the per-thread current object id, so setCurrentObjId must have run on this
	 * thread first.
	 */
	public void SetMustImportLifeCycle(boolean bMustImportLifeCycle) {
		
		ThreadedImporterData td = getCurrentThreadedImporterData();
		td.getObjectImportData(getCurrentObjId()).setMustImportLifeCycle(bMustImportLifeCycle);
	}


	public boolean isMustImportLifeCycle() {
		ThreadedImporterData td = getCurrentThreadedImporterData();
		return td.getObjectImportData(getCurrentObjId()).isMustImportLifeCycle();
	}

	public Hashtable getContainerMapping() {
		return htContainerMapping;
	}
	
	@Deprecated
	public void setClientJarFileName(String fullPathName) {
	}

	/**
	 * Wraps the jar reader as a repository and imports it in the same way.
	 */
	public void importJarFile(IXBJarReader jr) throws WTException {
		IxbReadRepository ir = new IxbJarRepository(jr);
		
		importRepository(ir);
	}



	/**
	 * Imports a whole repository in one transaction. In preview-only mode that transaction is
	 * rolled back on purpose. Otherwise, when emitpostimportevent is set, import events are sent
	 * before the commit, so a listener veto can still stop it. doCleaning runs in the finally
	 * block before any rollback after a failure.
	 */
	public void importRepository(IxbReadRepository ir) throws WTException {
		ProfilePoint ptImportJarFile = ProfilePoint.profileAction("ProfAction_Importer_importRepository");
		boolean logEnvironmentStarted = false;
		try {
			boolean rollBackRequired = false;

			htModifiedObjects = new Hashtable();
			WTMessage  wtm = new WTMessage(IXB_RESOURCE, "169", null);
			Transaction tx = new Transaction(wtm);
			countFilesImported = 0;

			logEnvironmentStarted = LogHelper.startIxbLogEnvironment(applicationImportHandler);
			noOfobjectsToImport = ir.getDocumentNames().length;
			try {
				tx.start();

				processRepository(ir, true);
				finalizeimportJarFile();

				if(isPreviewOnly())
				{
					rollBackRequired=true;
				}

				if(rollBackRequired)
				{
					tx.rollback();
				}
				else
				{					
					Boolean emitEvent = (Boolean)MethodContext.getContext().get("wt.ixb.emitpostimportevent");
					if (emitEvent != null && emitEvent == true)
					{
						emitImportEvent();
					}
					tx.commit();
				}
				tx = null;
			} catch (Throwable t) {
				if (t instanceof Exception) {
					LogHelper.devExc((Exception)t, "ImportJarFile failed");
				} else {
					System.err.println("ImportJarFile Failed:");
					t.printStackTrace();
				}

				// Re-throw all exceptions as WTExceptions
				if (t instanceof WTException) {
					throw (WTException)t;
				} else {
					throw new WTException(t);
				}
			} finally {
				doCleaning();
				
				
				if (tx != null) {
					tx.rollback();					
					PP("importJarFile finished with EXCEPTION! Transaction is rollbacked.");
				}
				
			}

			LogHelper.userLog( "48", Long.toString(countFilesImported));
			LogHelper.userLog( "49", Long.toString(countOfNewObjects));
			LogHelper.userLog( "50", Long.toString(countOfOldObjects));
			LogHelper.userLog( "174", Long.toString(countOfUpdatedObjects));
			LogHelper.userLog( "110", Long.toString(countOfIgnoredObjects));
			LogHelper.userLog( "import_checkout_object", Long.toString(countOfCheckedOutObjects));
		}
		finally{
			LogHelper.finishIxbLogEnvironment(logEnvironmentStarted);
			if (ptImportJarFile != null) {
				ptImportJarFile.close();
			}
		}
	}
	
	/**
	 * A jar-in-jar import keeps the XSL policy, so nested imports can still use it.
	 */
	public void doCleaning() throws WTException{
		htModifiedObjects = null;
		if( (xslPolicyFile != null) && (! isJarInJarImport()) )
		{
			xslPolicyFile = null;
		}
	}

	/**
	 * Conflict finalization must come before the handler finalize hooks. Errors held from worker
	 * threads are raised last, after cleanup has run.
	 */
	public void finalizeimportJarFile() throws Throwable 
	{
		finalizeCheckConflicts();

		finalizeImportFinalize();

		finalizeImportExceptionCheck();

	}

	public void finalizeImportExceptionCheck() throws Throwable 
	{

		if (this.multiThreadedException!=null && this.multiThreadedException.getException() != null) {
			throw this.multiThreadedException.getException();
		}
	}


	/**
	 * Ceiling division capped by the thread limit. For example, 25 objects at 10 per thread need 3
	 * threads, and a maxThreads of 2 lowers that to 2; 20 objects need exactly 2.
	 */
	int getThreadsRequired(int objCount) {
		int threadsNeeded = objCount/getNumObjPerThread();
		if (objCount%getNumObjPerThread() != 0) {
			threadsNeeded++;
		}
		threadsNeeded = Math.min(getNumThreads(), threadsNeeded);
		return threadsNeeded;
	}

	/**
	 * Sends up to three vetoable multi-object events, one for each non-empty set. Failures are
	 * logged and not thrown.
	 */
	public void emitImportEvent() throws WTException {
		try {
			if (newlyCreatedObjects.size() > 0) {
				ImportEvent event = new ImportEvent(ImportEvent.NEW_OBJECTS, newlyCreatedObjects);
				String eventKey = KeyedEvent.generateEventKey(ImportEvent.class, ImportEvent.NEW_OBJECTS);
				ManagerServiceFactory.getDefault().dispatchVetoableMultiObjectEvent(event, eventKey);
			}
			if (updatedObjects.size() > 0) {
				ImportEvent event = new ImportEvent(ImportEvent.UPDATED_OBJECTS, updatedObjects);
				String eventKey = KeyedEvent.generateEventKey(ImportEvent.class, ImportEvent.UPDATED_OBJECTS);
				ManagerServiceFactory.getDefault().dispatchVetoableMultiObjectEvent(event, eventKey);
			}
			if (skippedObjects.size() > 0) {
				ImportEvent event = new ImportEvent(ImportEvent.SKIPPED_OBJECTS, skippedObjects);
				String eventKey = KeyedEvent.generateEventKey(ImportEvent.class, ImportEvent.SKIPPED_OBJECTS);
				ManagerServiceFactory.getDefault().dispatchVetoableMultiObjectEvent(event, eventKey);
			}
		}
		catch (Exception e) {
			LogHelper.devExc(e, "emitImportEvent");
		}
	}

	private void constructAndSubmitTasks (TreeMap<Integer, TreeMap<Integer, ArrayList<ArrayList<Object>>>>table, int taskNum, boolean previewOnly) throws WTException {
		
		CountDownLatch latch = null;
		LinkedList jobList = new LinkedList();
		for (Iterator<Map.Entry<Integer, TreeMap<Integer, ArrayList<ArrayList<Object>>>>> itr1 = table.entrySet().iterator(); itr1.hasNext();) {
			Map.Entry<Integer,TreeMap<Integer,ArrayList<ArrayList<Object>>>> elementImportPriorityList = itr1.next();
			TreeMap<Integer,ArrayList<ArrayList<Object>>> x_List = elementImportPriorityList.getValue();
			for (Map.Entry<Integer,ArrayList<ArrayList<Object>>> additionalImportPriorityElementList : x_List.entrySet()) {

				LinkedList<Object> dataForImport = getDataForImport(additionalImportPriorityElementList.getValue());
				
				latch = MultiThreadIXHelper.distributeObjectsToProcess(jobList, dataForImport,latch, taskNum); 
			}      				
		}
		MultiThreadIXHelper.executeJobList(this, jobList, taskNum, previewOnly);
	}
	
	private LinkedList<Object> getDataForImport(ArrayList<ArrayList<Object>> dataTable) throws WTException {
		LinkedList<Object> list = new LinkedList<Object>();
		for (Iterator<ArrayList<Object>> itr = dataTable.listIterator(); itr.hasNext();) {
			ArrayList<Object> data = itr.next();
			list.addAll(data);
		} 
		return list;
	}
	
	
	
	/**
	 * Reads the format from the first format= line of the jar manifest, and falls back to the
	 * handler's format or the default. A line whose = is at index 0 is ignored. JAXB formats list
	 * names from importList.txt (METADATA first), one trimmed non-empty line each, or else ask the
	 * XML handler. Other formats list the non-content xml files.
	 */
	public Vector getImportFileNames(IxbReadRepository ir) throws WTException {
		
		String importFormat = IxbHelper.DEFAULT_EXPORT_FORMART_TYPE_NAME;
		ApplicationImportHandler applicationImportHandler = getApplicationImportHandler();
		if(applicationImportHandler instanceof ApplicationImportHandlerTemplate)
		{
			 ExportImportFormatType exportImportFormat = ((ApplicationImportHandlerTemplate) applicationImportHandler).getFormatType();
			 importFormat = exportImportFormat.toString();
		}
		InputStream in = null;
		BufferedReader br = null;
		
		try{
			in = ir.getStreamByName(IxbHelper.JAR_MANIFEST_NAME);
			String  s = null;
			if (in != null) {
				br = new BufferedReader(new InputStreamReader(in,"UTF-8"));

				int i;
				while ((s = br.readLine()) != null) {
					i = s.indexOf("=");
					if (i > 0) {
						String key = s.substring(0,i);
						String value = s.substring(i+1);

						if (key.equals("format")) {
							importFormat=value;
							break;
						}
					}
				}

			} 
		} catch (Exception e1) {
			throw new WTException(e1);
		}
		finally 
		{
			if (br!=null) {
				try {
					br.close();
				} catch (IOException ioe) {	}
			}
			if (in!=null) {
				try {
					in.close();
				} catch (IOException ioe) {}
			}
		}
		Vector allFileNames = new Vector();
		if(IxbHelper.needUseJAXB(ExportImportFormatType.toExportImportFormatType(importFormat))){
			InputStream xin = null;
			try {
				xin = ir.getStreamByName("METADATA/importList.txt");
				if (xin == null) {
					xin = ir.getStreamByName("importList.txt");
				}
			} catch (IOException e) {	}
			if (xin != null) {
				try {
					br = new BufferedReader(new InputStreamReader(xin,"UTF-8"));
					String key = null;
					while ((key = br.readLine()) != null) {
						if (key.trim().length() > 0) {
							allFileNames.add(key.trim());
						}
					}
				} catch (IOException e) {	
				} finally
				{
					if (br!=null) {
						try {
							br.close();
						} catch (IOException ioe) {}
					}
					if (xin!=null) {
						try {
							xin.close();
						} catch (IOException ioe) {}
					}
				}
			} 
			else{
				if(applicationImportHandler instanceof ApplicationImportHandlerForXml){
					ApplicationImportHandlerForXml handler = (ApplicationImportHandlerForXml)applicationImportHandler;
					
					if (handler.getTable() == null) {
						handler.setTable(table);
					}
					try {
						allFileNames.addAll(handler.getAllObjectsId(this.validate));
					} catch (Exception e) {
						throw new WTException(e);
					} 
				}

			}
		}else{
			allFileNames.addAll(ir.getNonContentFileNamesByExtension("xml"));
		}
		
		return allFileNames;
	}
		

	private void processFromObjectList(Vector pList, boolean importToPTC) throws WTException {
		int pCount = pList.size();
		for (int i = 0; i < pCount; i++) {
			Vector x_List = (Vector)pList.elementAt(i);
			if (x_List!=null) {
				for (Enumeration  list = x_List.elements(); list.hasMoreElements();) {
					Vector localImpList = (Vector)list.nextElement();
					if (localImpList!=null) {
						for (Enumeration docList=localImpList.elements(); docList.hasMoreElements();) {

							Object doc = docList.nextElement();
							
							doc = prepareDocForImport((IxbDocument)doc);
							
							checkConflictsForOneDocFromJar((IxbDocument)doc);
							if(importToPTC){
								importOneDoc((IxbDocument)doc);
							}else{
								previewOneDoc((IxbDocument)doc);
							}
							countFilesImported++;
							if (countFilesImported % 10 == 0) {
								LogHelper.userLog( "48", Long.toString(countFilesImported), 50);
							}
						}
					}
				}				
			}
		}
	}

	/**
	 * Same as processRepository on a jar-backed repository.
	 */
	public void processJarFile(IXBJarReader jr, boolean importToPTC) throws WTException {

		processRepository(new IxbJarRepository(jr), importToPTC);
	}
	
	/**
	 * Marks documents tagged with the IGNORE import action before ImportConfigrator runs, so their
	 * status is already set when the batches are processed.
	 */
	public void processRepository(IxbReadRepository ir, boolean importToPTC) throws WTException {

		ProfilePoint ptProcessJarFile = ProfilePoint.profileAction("ProfAction_Importer_processRepository");
		try {
			long jarStartTime = System.currentTimeMillis();
			PP("Start Time to process jar = " + jarStartTime);
			
			LogHelper.userLog( "47");
			ImportConfigrator ic = new ImportConfigrator(ir, this);
			setIgnoredDocuments(ir);
			ic.doImport(importToPTC);
			
			long jarEndTime = System.currentTimeMillis();
			PP("End Time of jar processing = " + jarEndTime);
			PP("Total processing time = " + (jarEndTime - jarStartTime) / 1000 + "sec.");
		}
		finally{
			if (ptProcessJarFile != null) {
				ptProcessJarFile.close();
			}
		}
	}
	
	// Groups the documents (or their file names) by import priority and additional import priority, in batches
	
	private TreeMap<Integer, TreeMap<Integer, ArrayList<ArrayList<Object>>>> getPriorityTable(Vector allFileNames) throws WTException
	{
		
			TreeMap<Integer, TreeMap<Integer, ArrayList<ArrayList<Object>>>> table = new TreeMap<Integer, TreeMap<Integer, ArrayList<ArrayList<Object>>>>();
			int batchSize = getBatchSize();
			boolean flags =  (allFileNames.size() <= batchSize)? true:false;
			for (int i = 0; i < allFileNames.size(); i++) {
				String fileName = (String) allFileNames.elementAt(i);
				IxbDocument doc = getDocumentByFileName(fileName);
				dtdFromXML = getDTDFromXML(doc);

				ElementImporter eiOfObj = getImportHandler(doc.getTag());
				if (eiOfObj != null) {
					int x = eiOfObj.getImportPriority();
					int y = eiOfObj.getAdditionalImportPriority(doc);
					
					TreeMap<Integer,ArrayList<ArrayList<Object>>> x_List = null;
					if (table.get(x) != null) {
						x_List = table.get(x);

					} else {
						x_List = new TreeMap<Integer,ArrayList<ArrayList<Object>>>();
						table.put(x, x_List);
					}

					ArrayList<ArrayList<Object>> y_List = null;
					if (x_List.get(y) != null) {
						y_List = x_List.get(y);

					} else {
						y_List = new ArrayList<ArrayList<Object>>();
						y_List.add(new ArrayList<Object>());	
						x_List.put(y, y_List);
					}
					
					ArrayList<Object> temp = y_List.get(y_List.size()-1);
					if (temp.size() == batchSize) {
						 temp = new ArrayList<Object>();	
						 y_List.add(temp);
					}
					if (flags) {
						 temp.add(doc);
					} else {
						 temp.add(fileName);
					}
				} else {
					generalConflictSet.setCurrentObjectID(doc.getValue("ObjectID/localId"));
					generalConflictSet.addConflict(IXBConflictType.SOLUTION_NOT_FOUND, new IXBImpConflict(CONFLICT_RESOURCE,
							"SOLUTION_NOT_FOUND", new Object[] {
							                                    doc.getValue("ObjectID/localId"), doc.getTag() }, doc.getValue("ObjectID/localId"), true), doc, this, null);
				}
			}

			return table;
		}

	/**
	 * For BAC imports, the innermost cause's localized message is stored as
	 * BAC_IMPORT_ERROR_MESSAGE before rethrowing. For example, a WTException caused by an I/O
	 * error stores the I/O error's message. The outer message is used when the root has none.
	 */
	public void importIxbDocuments(IxbReadRepository ir, boolean isDoImport) throws WTException {
		List documents = ir.getDocuments();
		try {
			importIxbDocuments(documents, isDoImport);
		} catch (Exception e) {

			if (BACIXBHelper.isBAC(this)) {
				// find the root cause of exception
				Throwable caused = null;
				caused = e;
				while (caused.getCause() != null) {
					caused = caused.getCause();
				}
				String importError = null;
				if (null != caused && caused.getLocalizedMessage() != null) {
					importError = caused.getLocalizedMessage();
				} else {
					importError = e.getLocalizedMessage();
				}

				MethodContext.getContext().put(
						"BAC_IMPORT_ERROR_MESSAGE", importError);

			}
			if (e instanceof WTException)
				throw (WTException) e;
			else
				throw new WTException(e);

		}

	}
	
	
	/**
	 * Entries may be IxbDocument objects or file names; anything else is skipped. Each document
	 * with a known handler is logged as a link or as an object, then prepared, and the whole list
	 * goes through doBatchImport as one batch. For BAC imports a report is built when conflicts
	 * are left or a delete report cache exists.
	 */
	protected void importIxbDocuments(List fileNames, boolean importToPTC) throws WTException {
		
		ProfilePoint ptImportIxbDocuments = ProfilePoint.profileActivity("ProfActivity_Importer_importIxbDocuments");
		try {
			ArrayList<IxbDocument> batch = new  ArrayList<IxbDocument>();

			for (int i=0; i < fileNames.size(); i++) {
				IxbDocument doc = null;
				Object name = fileNames.get(i);
				if (name instanceof IxbDocument) {
					doc = (IxbDocument) name;
				} else if (name instanceof String) {
					doc = getDocumentByFileName((String)name);
				} else {
					continue;
				}

				ElementImporter eiOfObj = getImportHandler(doc.getTag());

				if (eiOfObj != null) {
					Class objectClass = getObjectClass(doc, eiOfObj);
					if(isLink(objectClass)) {
						logLink(doc, eiOfObj);

					} else {
						logObject(doc, eiOfObj);
					}
				}
				doc = prepareDocForImport(doc);
				batch.add(doc);		
			}			
			doBatchImport(batch, importToPTC);
			if (BACIXBHelper.isBAC(this)) {
				if (generalConflictSet.hasUnresolvedConflicts()
						|| MethodContext.getContext().get(
								"DELETE_REPORT_CACHE") != null) {
					collectInfoForBACReport();
				}
			}
		}
		finally {
			if (ptImportIxbDocuments != null) {
				ptImportIxbDocuments.close();
			}
		}
	}
	
	
	/**
	 * Checks the whole batch first and imports or previews only when no conflicts are left
	 * unresolved; otherwise nothing in the batch is touched. The count grows by the batch size, so
	 * progress is logged only when the new total lands on a multiple of 10: 7 then 13 logs once,
	 * at 20.
	 */
	private void doBatchImport(ArrayList<IxbDocument> batch, boolean importToPTC) throws WTException {
		ProfilePoint ptDoBatch =ProfilePoint.profileAction("ProfAction_Importer_doBatchImport");
		try {
			checkConflictsForDocsFromJar(batch);
			if (!generalConflictSet.hasUnresolvedConflicts()) {
				if (importToPTC) {
					importDocBatch(batch);
				}
				else {
					for (int j = 0; j < batch.size(); j++) 
					{
						IxbDocument doc = batch.get(j);
						setCurrentObjId(doc);
						previewOneDoc(doc);
					} // for (int j = 0; j < ..
					setCurrentObjId(null);
				}
				countFilesImported += batch.size();
				if ((countFilesImported % 10) == 0) {
					LogHelper.userLog("48", Long.toString(countFilesImported), 50);
				}   
			}
		}
		finally {
			if (ptDoBatch != null) {
				ptDoBatch.close();
			}
		}
	}

	/**
	 * Merges conflict texts per object id, joining new texts with a double break and skipping text
	 * already present. Each entry gets the status text of message 313. The delete cache is cut
	 * down to entries whose status equals message 331's text, unless deletion succeeded while
	 * conflicts remain, in which case it is removed.
	 */
	private void collectInfoForBACReport() throws WTException {
		IXBImpConflict[] conflictArray 
			= generalConflictSet.getConflictDescriptionsArrayAgg();
		
		Map<String,ImportReportData> cache  
			= (Map<String,ImportReportData>)MethodContext.getContext().get("IMPORT_REPORT_CACHE");
		Map<String,ImportReportData> modifiedCache  
			= new HashMap<String,ImportReportData>();	
		
		Boolean isDeleteSuccessful = 
			(Boolean)MethodContext.getContext().get("IS_DELETE_SUCCESSFUL");
		boolean deletionFailed = Boolean.FALSE.equals(isDeleteSuccessful);
		
		if (generalConflictSet.hasUnresolvedConflicts() || deletionFailed) {
			for (IXBImpConflict oneConflict : conflictArray) {
				if (cache==null) cache = new HashMap<String,ImportReportData>();
				String conflictString = oneConflict.getConflictDescr();
				String objectId = oneConflict.getObjectId();
				ImportReportData ird = cache.get(objectId);
				if (ird==null) {
					String displayIdentity = BACIXBHelper.getSecuredNameFromCache(objectId);
					ird = new ImportReportData(displayIdentity);
				}
				if (ird.getConflict() != null && !ird.getConflict().equals(""))
				{
					String existingConflictStr = ird.getConflict();
					
					if(!existingConflictStr.contains(conflictString))
					{
						conflictString = existingConflictStr + "<BR><BR>" + conflictString;
					}
					else
					{
						conflictString=existingConflictStr;
					}
				}
				ird.setConflict(conflictString);
				WTMessage  wtm = 
				new WTMessage(wt.clients.ixb.ixbResource.class.getName(), "313", null);
				String localizedStatus = wtm.getLocalizedMessage();
				ird.setStatus(localizedStatus);
				modifiedCache.put(objectId, ird);	
			}
		}
		
		if ( ! modifiedCache.isEmpty() || deletionFailed) 
			MethodContext.getContext().put("IMPORT_REPORT_CACHE"
					, modifiedCache);

		if (isDeleteSuccessful != null && isDeleteSuccessful.equals(Boolean.TRUE) && generalConflictSet.hasUnresolvedConflicts()) {
			MethodContext.getContext().remove("DELETE_REPORT_CACHE");
		} else {
			Map<String, ImportReportData> deleteCache = (Map<String, ImportReportData>) MethodContext
					.getContext().get("DELETE_REPORT_CACHE");

			Map<String, ImportReportData> tempPE = new HashMap<String, ImportReportData>();

			if (deleteCache != null) {
				for (Map.Entry<String, ImportReportData> oneCache : deleteCache
						.entrySet()) {

					ImportReportData oneIRD = oneCache
							.getValue();
					String objectId = oneCache.getKey();
					if (oneIRD.getStatus().equals(
							WTMessage.getLocalizedMessage(
									wt.clients.ixb.ixbResource.class.getName(),
									"331", null))) {
						tempPE.put(objectId, oneIRD);
					}
				}
			}

			if (!tempPE.isEmpty())
				MethodContext.getContext().put(
						"DELETE_REPORT_CACHE", tempPE);
		}
	}

	// This private method inserts the file name to apropriate place in the file names Vector
	private void insertExternalNameToList(Vector allFileNames, String replacementString, String fileName) throws WTException {
		int index=0;
		while (index<allFileNames.size()) {
			String nextFileName = (String)allFileNames.elementAt(index);
			nextFileName = nextFileName.substring(replacementString.length()+1);
			String baseFileNameNew = fileName.substring(replacementString.length()+1);
			StringTokenizer st = new StringTokenizer(baseFileNameNew, FILE_NAME_CONNECT_CHAR);
			int z = Integer.parseInt(st.nextToken());
			int x = Integer.parseInt(st.nextToken());
			int y = Integer.parseInt(st.nextToken());
			String majorVersionNew=null;
			String minorVersionNew=null;
			if(st.hasMoreTokens()){
				majorVersionNew = st.nextToken();
				minorVersionNew = st.nextToken();
				Integer.valueOf(st.nextToken());
			}
			
			st = new StringTokenizer(nextFileName, FILE_NAME_CONNECT_CHAR);
			int w = Integer.parseInt(st.nextToken());
			int v = Integer.parseInt(st.nextToken());
			int u = Integer.parseInt(st.nextToken());
			String majorVersionOld=null;
			String minorVersionOld=null;
			if(st.hasMoreTokens()){
				majorVersionOld = st.nextToken();
				minorVersionOld = st.nextToken();
				Integer.valueOf(st.nextToken());
			}
			if (x<v) {
				break;
			}
			if (x==v) {
				if (y<u) {
					break;
				}
				if (y==u) {
					if (z<w) {
						break;
					}
					if (z==w) {
						if (majorVersionNew==null
								|| minorVersionNew==null
								|| majorVersionOld==null
								|| minorVersionOld== null){
							break;
						}
						Series newSeries = MultilevelSeries.newMultilevelSeries(VersionIdentifier.class.getName(), majorVersionNew+'.'+minorVersionNew);
						Series oldSeries = MultilevelSeries.newMultilevelSeries(VersionIdentifier.class.getName(), majorVersionOld+'.'+minorVersionOld);
						if(newSeries.lessThan(oldSeries) || newSeries.equals(oldSeries)){
							break;
						}							
					}
				}
			}
			index++;
		}
		if (index<allFileNames.size()) {
			allFileNames.insertElementAt(fileName, index);
		} 
		else {
			allFileNames.addElement(fileName);
		}
	}
	

	public void previewJarFile(IXBJarReader jr) throws WTException {
		IxbReadRepository ir = new IxbJarRepository(jr);
		
		previewRepository(ir);
	}

	/**
	 * The transaction is always rolled back, so nothing written during the preview is kept.
	 */
	public void previewRepository(IxbReadRepository ir) throws WTException {
		
		countFilesImported = 0;
		htModifiedObjects = new Hashtable();
		boolean logEnvironmentStarted = LogHelper.startIxbLogEnvironment(applicationImportHandler);
		try {
		
		Transaction tx = new Transaction();
		
		// Preview always rolls back
		try {			
			tx.start();
			processRepository(ir, false);
		} finally {
			tx.rollback();
		}
		
		LogHelper.userLog( "86", Long.toString(countFilesImported));
		
		} finally {
			htModifiedObjects = null;
			LogHelper.finishIxbLogEnvironment(logEnvironmentStarted);
		}
	}

	
	
	/**
	 * Prepares the handlers for a single document and imports it.
	 */
	protected void importOneDoc(IxbDocument doc) throws WTException {
		List elements = new ArrayList();
		elements.add(doc);
		prepareForImportProcessing(elements);
		importElement(doc);
	}
	
	/**
	 * Groups by tag and action and imports in slices of the batch size, preparing handlers before
	 * each slice. The groups sit in HashMaps, so the order across tags and actions is unspecified.
	 */
	protected void importDocBatch(List<IxbDocument> docs) throws WTException {
		
		int batchSize = getBatchSize();
		for (Map.Entry<String, Map<String, List<IxbElement>>> actionMap: buildTagActionMap(docs).entrySet()) {
			String tag = actionMap.getKey();
			for (Map.Entry<String, List<IxbElement>> elementList : actionMap.getValue().entrySet()) {
				String action = elementList.getKey();
				List<IxbElement> docList = elementList.getValue();
				
				for(int fromIndex = 0; fromIndex < docList.size(); fromIndex+=batchSize) {
					List<IxbElement> batch = (fromIndex == 0 && docList.size() <= batchSize)?  
							docList : docList.subList(fromIndex, Math.min((fromIndex+batchSize), docList.size()));
					prepareForImportProcessing(batch);
					importElements(action, tag, batch);
				}
			}
		}
	}

	/**
	 * For example, documents with tags A, A, B and actions Create, Ignore, Create give A mapped to
	 * Create [d1] and Ignore [d2], and B mapped to Create [d3]. Order within each list follows the
	 * input.
	 */
	protected Map<String, Map<String, List<IxbElement>>> buildTagActionMap(List<IxbDocument> docList) throws WTException {
		
		int docCount = (docList == null) ? 0 : docList.size();
		Map<String, Map<String, List<IxbElement>>> tagActionMap = new HashMap<String, Map<String, List<IxbElement>>>();
		for(int fromIndex = 0; fromIndex < docCount; fromIndex++) {
			IxbDocument doc = docList.get(fromIndex);
			String currentTag = doc.getTag();
			String currentAction = IxbHndHelper.getActionName(doc, this);
			Map<String, List<IxbElement>> currentActionMap = tagActionMap.get(currentTag);
			if (currentActionMap == null) {
				currentActionMap = new HashMap<String, List<IxbElement>>();
				tagActionMap.put(currentTag, currentActionMap);
			}
			
			List<IxbElement> currentDocList = currentActionMap.get(currentAction);
			if (currentDocList == null) {
				currentDocList = new ArrayList<IxbElement>();
				currentActionMap.put(currentAction, currentDocList);
			}
			currentDocList.add(doc);
		}
		
		return tagActionMap;
	}

	/**
	 * Ignored documents are not checked at all. Messages are finalized after each single document.
	 */
	protected void checkConflictsForOneDocFromJar(IxbDocument doc) throws WTException {
		
		String objectAction = "";
			if (!"Ignore".equals(IxbHndHelper.getActionName(doc, this))) {
			List elements = new ArrayList();
			elements.add(doc);
			prepareForCheckConflicts(elements);
			
			checkConflicts(doc);
			finalizeMessagesForCheckConflicts();
		}		
	}
	

	/**
	 * Filters out Ignore documents and checks the rest as one batch. When all documents are
	 * ignored, nothing runs.
	 */
	protected void checkConflictsForDocsFromJar(List<IxbDocument> docList) throws WTException {
		// Documents with the Ignore action are not checked for conflicts
		int docCount = docList.size();
		ArrayList<IxbDocument> subList = new  ArrayList<IxbDocument>();
		for (int j = 0; j < docCount; j++) {
			IxbDocument doc = docList.get(j);
			if (!"Ignore".equals(IxbHndHelper.getActionName(doc, this))) {
				subList.add(doc);
			}
		}			
		if (subList.size() > 0) {
			prepareForCheckConflicts(subList);
			checkConflictsBatch(subList);
			finalizeMessagesForCheckConflicts();
		}
	}		

	/**
	 * Errors are only logged, so the check that follows still runs.
	 */
	private void prepareForCheckConflicts(List<IxbDocument> docList) throws WTException {
		try {
			List elements = new ArrayList();
			elements.addAll(docList);
			ixbHandlersManager.prepareForCheckConflicts(elements);
		} catch (WTException e) 
		{
			LogHelper.devExc(e, "prepareForCheckConflicts");
		}
	}
	
	
	/**
	 * Prepares the handlers for a single document and previews it.
	 */
	protected void previewOneDoc(IxbDocument doc) throws WTException {
		
		List elements = new ArrayList();
		elements.add(doc);
		prepareForImportProcessing(elements);
		previewElement(doc);
	}
	
	
	
	private ExtendedMapping extendedMappingProcessor = null;
	
	
	/**
	 * With tuning and a policy file, the action comes from the XSL policy. Otherwise actorName
	 * replaces any action the document had. Wrappers are then unwrapped. Without mapping the
	 * document is optionally tuned, externally when IxbHelper says it can be; with mapping or
	 * extended mapping it is wrapped again for lazy value mapping.
	 */
	protected IxbDocument prepareDocForImport(IxbDocument doc) throws WTException {
		
		boolean enableTuning = getContextData().isEnableTuning();
		
		if(enableTuning == true && xslPolicyFile != null) {
			doc = IxbActionsHelper.writeActionAndParametersToFileXML(doc, xslPolicyFile);
		} else		// Set Action Here. In case of multi document import, documents can contain other then 
		{			// the default Action set by the client
			IxbElement rootEle = doc.getRootElement();			
			IxbElement ie = doc.getElement("actionInfo/action");
			if (ie == null) {
				// Add node and set action
				rootEle.addValue("actionInfo/action",actorName);
			} else {				
				rootEle.removeChildElement(ie);
				rootEle.addValue("actionInfo/action",actorName);
			}
		}
		if (doc instanceof IxbDocumentWrapper) {
			doc = ((IxbDocumentWrapper)doc).getOrginalDoc();
		}
		// Clubbing in mapping here
		if (! needMapping && null==extendedMappingProcessor){
			if (enableTuning) {
				// Just tune
				if (IxbHelper.canBeHandledByExternal(doc)) {
					doc = IxbHelper.tunerByExternal(doc, tuner, applicationImportHandler, table);
				} else {
					doc = tuner.tuneXMLFile(doc);
				}
			}
		} else {
			doc = new IxbDocumentWrapper( doc, this, needMapping, needContextMapping, 1); 
		}
		return doc;
	} 
	
	private void logMappingToXML(IxbDocument doc) throws WTException {
		IxbDocument origDoc = ((IxbDocumentWrapper)doc).getOrginalDoc();
		String refId = doc.getValue("ObjectID/ufid");

		String[] params =null;
		HashMap<String, String> dataMap = new HashMap<String, String>();
		String[] paths = {"lifecycleInfo/lifecycleTemplateName", "lifecycleInfo/lifecycleState", 
					"versionInfo/versionId", "folderPath","objectContainerPath"};
		HashMap<String, String> names = new HashMap<String, String>();
		names.put("lifecycleInfo/lifecycleTemplateName",getMappingDisplay("18"));
		names.put("lifecycleInfo/lifecycleState",getMappingDisplay("19"));
		names.put("versionInfo/versionId",getMappingDisplay("22"));
		names.put("folderPath",getMappingDisplay("17"));
		names.put("objectContainerPath",getMappingDisplay("CONTEXT"));
		for (String path: paths) {
			String origValue = origDoc.getValue(path);
			String mappedValue = doc.getValue(path);
			if (origValue != null && !origValue.equals(mappedValue)) {
				dataMap.clear();
				dataMap.put("attribute", names.get(path));
				dataMap.put("to", mappedValue);
				dataMap.put("from", origValue);
				dataMap.put("refId", refId);
				params = new String[]{names.get(path), origValue, mappedValue};
				IXLOGGER.getLogger("Mapping").logData(dataMap,"federation_mapping_happen",params);
			}
		}
	}
	
	private String getMappingDisplay(final String msgKey) {
		String msg = WTMessage.getLocalizedMessage(CONFLICT_RESOURCE,msgKey, new Object[0]);
		return msg;
	}
	
	/**
	 * Failures are logged and the import goes on.
	 */
	private void prepareForImportProcessing(List<IxbElement> elements) throws WTException {
		
		ProfilePoint ptPrepForImport = ProfilePoint.profileAction("ProfAction_Importer_prepareForImportProcessing");
		try
		{
			try {
				ixbHandlersManager.prepareForImport(elements);
				attributeExporterImporterManager.prepareForImport(elements);
			} catch (Exception e) {
				LogHelper.devExc(e, "prepareForImportJar");
			}			
		}
		finally
		{
			if (ptPrepForImport != null) {
				ptPrepForImport.close();
			}
		}
	}
	
	private void insertObjectInHashtable(Hashtable htDocuments, IxbDocument doc, ElementImporter eiOfObj) throws WTException {
		String currentContextPath = doc.getValue("objectContainerPath");
		if (currentContextPath==null) {
			currentContextPath= NO_CONTAINER;
		}
		
		Vector docsForPath = (Vector)htDocuments.get(currentContextPath);
		if (docsForPath==null) {
			docsForPath = new Vector();
			docsForPath.addElement(doc);
			htDocuments.put(currentContextPath, docsForPath);
		} else
		{
			int i=0;
			while (i<docsForPath.size()) {
				int comparisonCode = compareDocs(doc, (IxbDocument)docsForPath.elementAt(i));
				if (comparisonCode<=0) {
					break;
				}
				i++;
			}			
			
			if (i<docsForPath.size()) {
				docsForPath.insertElementAt(doc,i);
			} else
			{
				docsForPath.addElement(doc);
			}
		}
	}  // insertObjectInHashtable(Hashtable htDocuments, IxbDocument doc) 

	private int compareDocs(IxbDocument ixbDocument1, IxbDocument ixbDocument2) throws WTException {
		String versionComp1 = ixbDocument1.getValue("versionInfo/versionId");
		String iterationComp1 = ixbDocument1.getValue("versionInfo/iterationId");
		Integer sequenceNumberComp1 =null;
		if(ixbDocument1.getValue("versionInfo/versionLevel")!=null){
			sequenceNumberComp1 = Integer.valueOf(ixbDocument1.getValue("versionInfo/versionLevel").trim());
		}
		if(versionComp1 !=null && iterationComp1!=null && sequenceNumberComp1!=null){
			Series s1 = MultilevelSeries.newMultilevelSeries(VersionIdentifier.class.getName(), versionComp1+'.'+iterationComp1);
			
			String versionComp2 = ixbDocument2.getValue("versionInfo/versionId");
			String iterationComp2 = ixbDocument2.getValue("versionInfo/iterationId");
			Integer sequenceNumberComp2 =null;
			if(ixbDocument2.getValue("versionInfo/versionLevel")!=null){
				sequenceNumberComp2 = 	Integer.valueOf(ixbDocument2.getValue("versionInfo/versionLevel").trim());
			}
			if(versionComp2 !=null && iterationComp2!=null && sequenceNumberComp2!=null){
				Series s2 = MultilevelSeries.newMultilevelSeries(VersionIdentifier.class.getName(),versionComp2+'.'+iterationComp2);
								
				if(s1.lessThan(s2)){
					return -1;
				}else if(s1.equals(s2)){
					return 0;
				}
				
				return 1;
			}else{
				return 1;			
			}
		}
		return -1;
	}

	/**
	 * Developer log with a class prefix.
	 */
	private static void PP(String s) {
		LogHelper.devLog("Importer: " + s);
	}


	/**
	 * Clears this thread's data and the context data's custom part, so the thread can begin a
	 * fresh object.
	 */
	public void resetThreadedImporterData() throws WTException{
			getCurrentThreadedImporterData().init();
		// reset the custom context data object if any:
		getContextData().reinitialize();
	}
	
	/**
	 * Like the other lifecycle flags, this is stored per thread under the current object id.
	 */
	public void setImportLifeCycleAfterStore(boolean bImportLCAfterStore) {
		
		ThreadedImporterData td = getCurrentThreadedImporterData();
		td.getObjectImportData(getCurrentObjId()).setImportLifeCycleAfterStore(bImportLCAfterStore);
	}
	

	public boolean isImportLifeCycleAfterStore() {
		ThreadedImporterData td = getCurrentThreadedImporterData();
		return td.getObjectImportData(getCurrentObjId()).isImportLifeCycleAfterStore();
	}
	
	public void setLifeCycleAlreadyImported(boolean bLifeCycleAlreadyImported) {
		
		ThreadedImporterData td = getCurrentThreadedImporterData();
		td.getObjectImportData(getCurrentObjId()).setLifeCycleAlreadyImported(bLifeCycleAlreadyImported);		
	}
	
	public boolean isLifeCycleAlreadyImported() {
		ThreadedImporterData td = getCurrentThreadedImporterData();
		return td.getObjectImportData(getCurrentObjId()).isLifeCycleAlreadyImported();		
	}
	
	/**
	 * Looks up by the element's own id instead of the current one.
	 */
	public boolean isImportLifeCycleAfterStore(IxbElement doc) throws WTException {
		String objId = IxbHndHelper.findUniqueObjectId(doc);
		ThreadedImporterData td = getCurrentThreadedImporterData();
		return td.getObjectImportData(objId).isImportLifeCycleAfterStore();
	}

	public boolean isCheckTypeConstraints()  throws WTException{
		return getContextData().isCheckTypeConstraints();
	}
	
	public boolean isIgnoreMissingRoleFailure()  throws WTException {
		return getContextData().isIgnoreMissingRoleFailure();
	}
	
	public void setCheckTypeConstraints(boolean bCheckTypeConstraints)  throws WTException {
		getContextData().setCheckTypeConstraints(bCheckTypeConstraints);
	}
	
	public boolean isPopulateMissingTypeAttributess()  throws WTException {
		return getContextData().isPopulateMissingTypeAttributess();
	}
	
	public void setPopulateMissingTypeAttributess(boolean bPopulateMissingTypeAttributess)  throws WTException {
		getContextData().setPopulateMissingTypeAttributess(bPopulateMissingTypeAttributess);
	}
	
	public void setIsCreateOperation(boolean bIsCreateOperation) {
		
		ThreadedImporterData td = getCurrentThreadedImporterData();
		td.getObjectImportData(getCurrentObjId()).setCreateOperation(bIsCreateOperation);
	}
	

	public boolean isCreateOperation() {
		ThreadedImporterData td = getCurrentThreadedImporterData();
		return td.getObjectImportData(getCurrentObjId()).isCreateOperation();
	
	}
	
	public void setMethodOfImport(String importMethod) throws WTException{
		getContextData().setMethodOfImport(importMethod);
	}
	
	public String getMethodOfImport() throws WTException{
		return getContextData().getMethodOfImport();
	}

	
	/**
	 * Returns null when the ufid is null or not cached. The cache is bounded, so older entries may
	 * be gone.
	 */
	public WTContainerRef getCachedMasterContainerRef(String ufidFromXMl) {
		if (ufidFromXMl != null) {
			Mastered mastered =(Mastered) this.masterUfidMasteredCache.get(ufidFromXMl);
			if (mastered!= null) {
				return ((WTContained)mastered).getContainerReference();
			}
		}
		return null;
	}
	
	public void cacheTheMaster(final String ufidFromXml, final Mastered mastered) {
		if (ufidFromXml!= null && mastered!= null) {
			this.masterUfidMasteredCache.put(ufidFromXml, mastered);
		}
	}
	
	public Mastered getCachedMaster(final String ufidFromXml) {
		if (ufidFromXml!= null) {
			return (Mastered)this.masterUfidMasteredCache.get(ufidFromXml);
		}
		return null;
	}
	public void removeKeyFromContext(final String key){
		generalContext.remove(key);	  
	}
	

	/**
	 * The counters are synchronized because handlers on several import threads raise them.
	 */
	public synchronized void increaseCountOfNewObjects() {
		countOfNewObjects++;
	}
	
	public synchronized void increaseCountOfOldObjects() {
		countOfOldObjects++;
	}
	
	public synchronized void increaseCountOfUpdatedObjects() {
		countOfUpdatedObjects++;
	}
	
	public synchronized void increaseCountOfIgnoredObjects() {
		countOfIgnoredObjects++;
	}
	
	public synchronized void increaseCountOfCheckedOutObjects() {
		countOfCheckedOutObjects++;
	}
	
	@Deprecated
	public ApplicationImportHandler getAapplicationImportHandler()
	{
		return getApplicationImportHandler();
	}
	
	public static int getNumThreads() {
		return numThreads;
	}
	
	public static int getNumObjPerThread() {
		return numObjPerThread;
	}
	/**
	 * JAXB formats use one hundredth of the batch size, never less than 1: 10000 gives 100, and 50
	 * gives 1.
	 */
	public int getBatchSize()
	{
		
		ApplicationImportHandler applicationImportHandler = getApplicationImportHandler();
		
		if (applicationImportHandler instanceof ApplicationImportHandlerTemplate && IxbHelper.needUseJAXB(((ApplicationImportHandlerTemplate)applicationImportHandler).getFormatType()))
		{
			return Math.max(1, IMPORT_BATCH_SIZE/100);
		}
		else
		{
			return IMPORT_BATCH_SIZE;
		}
	}

	public long getCountFilesImported() {
		return countFilesImported;
	}

	public synchronized void increaseCountFilesImported() {
		countFilesImported++;
	}

	public synchronized void increaseCountFilesImported(int x) {
		countFilesImported += x;
	}

	public void setUpdateMasterAttribute(boolean value) {
		ThreadedImporterData td = getCurrentThreadedImporterData();
		td.getObjectImportData(getCurrentObjId()).setUpdateMasterAttribute(value);
	}

	public boolean isUpdateMasterAttribute() {
		ThreadedImporterData td = getCurrentThreadedImporterData();
		return td.getObjectImportData(getCurrentObjId()).isUpdateMasterAttribute();
	}
	
	public boolean isPartialImport() throws WTException {
		return getContextData().isPartialImport();
	}

	public void setPartialImport(boolean partialImport) throws WTException {
		getContextData().setPartialImport(partialImport);
	}

	// ==========================================================
	// ============ FEDERATION RELATED MEMBERS: =================
	// ==========================================================
	
	public boolean isNeedMapping() {
		return this.needMapping;
	}
	
	public Map<String, HashSet<Object>> getMappingInfoCache() {
		return mappingInfoCache;
	}

	public boolean isNeedContextMapping() {
		return this.needContextMapping;
	}
	
	public void setNeedContextMapping(boolean needContextMapping) {
		this.needContextMapping= needContextMapping;
	}

	/**
	 * The flag counts only when the context value equals the key constant itself.
	 */
	public boolean isJarInJarImport() {
		String jarInJarImport =(String)MethodContext.getContext().get(IxbHelper.JAR_OF_JAR_TRUE);
		if(jarInJarImport != null) {
			if(IxbHelper.JAR_OF_JAR_TRUE.equals(jarInJarImport)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isPreviewOnly() {
		return previewOnly;
	}
	
	public boolean isLightPreview() {
		return lightpreview;
	}
	// Import logging
	private static final String IMPORT_LOG = "ImportObject";
	private static final String IMPORT_LINK = "ImportLink";
	private static final String IMPORT_WARNING = "Warning";
	private static final String IMPORT_SUCCESS = "Success";
	
	/**
	 * The id falls back from ufid to localId and then to an empty string.
	 */
	private void logObject(IxbDocument doc, ElementImporter eiOfObj) throws WTException {
		
		ImportObject importObject = new ImportObject();
		HashMap params = new HashMap();
		String id = doc.getValue("ObjectID/ufid");
		if (id == null ) {
				id = doc.getValue("ObjectID/localId");
		}
		if (id == null ) {
			id = "";
		}
		importObject.setId(id);
		importObject.setIdentity(eiOfObj.getObjectDisplayID(doc,this));
		IXLOGGER.getLogger(IMPORT_LOG).log(importObject, LoggingIfc.Severity.INFO);		
	}
	
	private void logLink(IxbDocument doc, ElementImporter eiOfObj) throws WTException 
	{
		IXLOGGER.getLogger(IMPORT_LINK).logLink(doc, eiOfObj);		
	
	}
		
	private void logWarning(IxbElement doc, ElementImporter elementImporter) throws WTException 
	{		
		addDetailedStatus(doc,elementImporter,null,IXB_RESOURCE,"object_import_warning");
		HashMap dataMap = new HashMap();
		String id = doc.getValue("ObjectID/ufid");
		if (id == null ) {
				id = doc.getValue("ObjectID/localId");
		}
		dataMap.put("refId", id);
		String identity = elementImporter.getObjectDisplayID(doc,this);
		String[] params = new String[]{identity};
		dataMap.put("message", getLocalizedMessage(IXB_RESOURCE, "object_import_warning", params));
		LogHelper.userWarning(IMPORT_WARNING, dataMap, IXB_RESOURCE,"object_import_warning",params);
	}
	
	/**
	 * Does nothing when no object was imported. The message and log key are set only for
	 * ClassExporterImporterTemplate handlers whose document is not ignored, choosing exist or
	 * success by isObjectNew; otherwise they are null. The identity falls back to the handler's
	 * display id when it is missing or names WTTypeDefinition.
	 */
	private void logSuccess(IxbElement doc, ElementImporter eiOfObj, Object object) throws WTException 
	{
		addDetailedStatus(doc,eiOfObj,object,IXB_RESOURCE);
		HashMap dataMap = new HashMap();
		if(object!=null){
			String identity =(object instanceof Persistable)? IxbHndHelper.getDisplayIdentityForIxb(object):null;

			// Just incase ufid not set...
			if (identity == null || identity.indexOf("WTTypeDefinition") > -1) {
				identity  = eiOfObj.getObjectDisplayID(doc,this);
			}

			String[] params = new String[]{identity};
			String message = null;
			String localRef = null;
			if(eiOfObj instanceof ClassExporterImporterTemplate){
				ClassExporterImporterTemplate classExpImp = (ClassExporterImporterTemplate)eiOfObj;
				if(classExpImp!=null){ //not link
					boolean isObjectIgnored = classExpImp.isObjectIgnored(doc);
					if(!isObjectIgnored){
						boolean isObjectNew = classExpImp.isObjectNew(object);
						if(!isObjectNew){
							message = getLocalizedMessage(IXB_RESOURCE, "object_import_exist", params);
							localRef = "object_import_exist";
						}
						else{
							message = getLocalizedMessage(IXB_RESOURCE,"object_import_success", params );
							localRef = "object_import_success";
						}
					}
				}
			}
			String id = doc.getValue("ObjectID/ufid");
			if (id == null ) {
				id = doc.getValue("ObjectID/localId");
			}
			
			dataMap.put("refId", id);
			dataMap.put("message", message);
			dataMap.put("localRef", doc.getValue("ObjectID/localId"));
			dataMap.put("localIdentity", identity);			
			IXLOGGER.getLogger(IMPORT_SUCCESS).logData(dataMap,localRef,params);
			}
	}
	
	/**
	 * Uses the IX session locale, not the server default.
	 */
	private String getLocalizedMessage(String resource,String key,String[] params)
	{
		return  WTMessage.getLocalizedMessage(resource, key, params,IxbHndHelper.getIXSessionLocale());
	}
	
	private static String getStrackTraceMsg(StackTraceElement[] e)
	{
		final StringBuffer sb = new StringBuffer();
	    for (StackTraceElement element : e) {
	        sb.append(element.toString());
	        sb.append("\n");
	    }
	    return sb.toString();
	}
	
	/**
	 * A null class, meaning the name could not be loaded, counts as not a link.
	 */
	private static boolean isLink(Class clazz) {
		if(clazz ==null)
			return false;
		return Link.class.isAssignableFrom(clazz);
	}
	
	/**
	 * Uses the handler's class name, or else the localId text before the first colon; for example
	 * a.b.C:123 gives a.b.C. A failed load is swallowed and gives null.
	 */
	private static Class getObjectClass(IxbElement doc,ElementImporter importer) throws WTException {
		Class linkParentObj = null;
		String className = importer.getObjectClassName();
		if(className == null||className.isEmpty()){
			String lid = doc.getValue("ObjectID/localId");
			if(lid!=null ){
				int index = lid.indexOf(":");
				if(index!=-1){
					className = lid.substring(0, index);
				}
			}
		}
		
		try{
			linkParentObj = Class.forName(className);
		}catch(Exception e){
			
		}

		return linkParentObj;
	}
	
	private static class Logger implements IxbLogger{
		
		private HashMap<HashMap<String,Map<String,Object>>,String> MappingInfo = new HashMap<HashMap<String,Map<String,Object>>,String>();
		
		@Override
		public void logMapping(final String originalValue, 
				final String mappedValue, final String attribute) {
			Map<String,Object> values = new HashMap<String,Object>();
			values.put(SOURCE_VALUE, originalValue);
			values.put(MAPPED_VALUE, (mappedValue==null)?"":mappedValue);
			addToMappingInfo(values,attribute);
		}
		
		private void addToMappingInfo(Map<String,Object> value, String attribute){
			HashMap<String,Map<String,Object>> newMappingInfo = new HashMap<String,Map<String,Object>>();
			newMappingInfo.put(attribute, value);	
			synchronized (this) {
				MappingInfo.put(newMappingInfo,"");
			}
		}
		
	}
	
	private void addDetailedStatus(IxbElement doc, ElementImporter eiOfObj,Object object, String resource) throws WTException{
		addDetailedStatus(doc,eiOfObj,object,resource,null);
	}
	/**
	 * Runs only when import.detailedStatus is on. Without a given key, the message is exist for an
	 * object that is not new, warning for a new one whose document is ignored, and success
	 * otherwise. A null object with no key always ends as warning.
	 */
	private void addDetailedStatus(IxbElement doc, ElementImporter eiOfObj,Object object, String resource,String messageKey) throws WTException{
		if(detailedStatus){
			String ufid = doc.getValue("ObjectID/ufid");
			if (ufid == null ) {
				ufid = doc.getValue("ObjectID/localId");
			}
			String identity;
			if(object!=null) {
				identity = IxbHndHelper.getDisplayIdentityForIxb(object);
			}
			else{
				identity  = eiOfObj.getObjectDisplayID(doc,this);
			}
			
			String[] params = new String[]{identity};
			String messageId = (messageKey==null)?"object_import_error":messageKey;
			if (messageKey==null && eiOfObj instanceof ClassExporterImporterTemplate) {
				ClassExporterImporterTemplate classExpImp = (ClassExporterImporterTemplate) eiOfObj;
				if (classExpImp != null) { // not link
					boolean isObjectNew = classExpImp.isObjectNew(object);
					if (!isObjectNew) {
						messageId = "object_import_exist";
					} else {
						if (classExpImp.isObjectIgnored(doc)) {
							messageId= "object_import_warning";
						} else {
							messageId = "object_import_success";
						}
					}
				}
			}

			if (messageKey == null && object == null) {
				messageId = "object_import_warning";
			}
			addInfoToImportStatus(ufid, resource, messageId, params);
		}
	}
	
	/**
	 * Recorded only when the handler is a template that holds an import result.
	 */
	private void addInfoToImportStatus(String ufid,String resource, String key,Object[] params) {
		WTMessage WTM = new WTMessage(resource,key,params);
		if(applicationImportHandler instanceof ApplicationImportHandlerTemplate){
			IXBExpImpStatus importStatus = ((ApplicationImportHandlerTemplate)applicationImportHandler).getImportResult();
			if(importStatus!=null){
				importStatus.addDetailedStatus(ufid, WTM);
			}
		}
	}

	public boolean isConflictAsError()
	{
		return  generalConflictSet.isConflictAsError();
	}
	public void setConflictAsError(boolean val)
	{
		generalConflictSet.setConflictAsError(val);
	}
	
	public boolean isUseContainerFromXML() throws WTException {
		return getContextData().isUseContainerFromXML();
	}

	public void setUseContainerFromXML(boolean bUseContainerFromXML) throws WTException {
		getContextData().setUseContainerFromXML(bUseContainerFromXML);
	}
	
	/**
	 * Creates context data lazily, so callers never see null even before initialize.
	 */
	@Override
	public ImportContextData getContextData() throws WTException {
		if (null == expImpContextData) {
			expImpContextData = new ImportContextData();
		}
		return expImpContextData;
	}
	
	/**
	 * Returns the text before the first pipe: repoA|x gives repoA, and a value without a pipe is
	 * returned whole.
	 */
	public String getLastKnownRepositoryForMapping() throws WTException {
		
		if(null == expImpContextData) {
			getContextData();
		}
		
        if(null != expImpContextData) {
        	String val = expImpContextData.getLastknownRepository();
        	if(val == null) return null;
    		int index = val.indexOf("|");
    		if(index<0){
    			return val;
    		}
    		val = val.substring(0, index);
    		return val;
        }
		return null;
	}
	
	public boolean previewCommonAttrJarFile(IXBJarReader jr) throws WTException {
		IxbReadRepository ir = new IxbJarRepository(jr);
		return previewCommonAttrFromRepository(ir);
	}

	/**
	 * Looks for common_attributes under METADATA and then at the root, and returns false when
	 * neither exists or it does not parse. Each Attributes element is wrapped for mapping and
	 * checked against the class named by its AttributeInfo Handler; an unknown class becomes a
	 * WTException.
	 */
	public boolean previewCommonAttrFromRepository(IxbReadRepository ir) throws WTException {
		try {
			InputStream in = null;
			in = ir.getStreamByName("METADATA/common_attributes");
			if (in == null) {
				in = ir.getStreamByName("common_attributes");
			}
			if (in == null) return false;
			
			IxbElement doc = IxbHelper.newIxbDocument(in, false);

			if (doc == null) return false;
			
			Enumeration handlers = doc.getElements("AttributeInfo");
			while(handlers.hasMoreElements())
			{				
				IxbElement ie = (IxbElement)handlers.nextElement();
				String handlerStr = ie.getAttribute("Handler");
				
				IxbElement value;
				Enumeration attributeValues = ie.getElements("Attributes");
				while(attributeValues.hasMoreElements()) {
		            value = (IxbElement)attributeValues.nextElement();
		            IxbDocumentWrapper ixbDocWrapper=new IxbDocumentWrapper(value,
		            		processor,extendedMappingProcessor,mappingLogger,true, needContextMapping, 1);
		            value=ixbDocWrapper;

		            IxbHndHelper.checkPreviewConflictForCommonAttribute(Class.forName(handlerStr), null, value, this);
				}
			}

			return true;
		} catch (IOException e) {
			LogHelper.devExc(e, "importCommonAttrPreview failed");
			throw new WTException(e);
		} catch (ClassNotFoundException e) {
			LogHelper.devExc(e, "importCommonAttrPreview failed");
			throw new WTException(e);
		}
	}

	public void logCommonAttrConflict(LoggableConflict yourConflict) throws WTException {
		IXLOGGER.getLogger("Conflict").log(yourConflict, LoggingIfc.Severity.WARNING);
	}
	
	/**
	 * Each key in the logger's table is a one-entry map from attribute to source and mapped
	 * values, so each key yields one log record.
	 */
	public void writeMappingInfoToLog() throws WTException {
		IxLoggingIfc logger = null;
		for (Map.Entry<HashMap<String, Map<String, Object>>, String> e2 : mappingLogger.MappingInfo
				.entrySet()) {
			for (Map.Entry<String, Map<String, Object>> ele2 : e2.getKey()
					.entrySet()) {
				logger = IXLOGGER.getLogger("Mapping");
				LoggableMapping loggableMapping = new LoggableMapping();
				loggableMapping.setMappingType(ele2.getKey());
				Map<String,Object> msgMap = ele2.getValue();
				loggableMapping.setMappedValue(msgMap.get(MAPPED_VALUE).toString());
				loggableMapping.setSourceValue(msgMap.get(SOURCE_VALUE).toString());
				logger.log(loggableMapping,LoggingIfc.Severity.INFO);		
			}
		}
	}
	 /**
	  * Keys are single-entry maps compared by content, so identical attribute, source and mapped
	  * triples collapse into one entry; the empty string value is never read. A null mapped value
	  * is stored as an empty string.
	  */
	 private static class ImpLogger implements IxbLogger {
		    private final HashMap<HashMap<String,Map<String,Object>>,String> MappingInfo = 
		    	new HashMap<HashMap<String,Map<String,Object>>,String>();

			@Override
			public void logMapping(final String originalValue, final String mappedValue, 
					final String attribute) {
				Map<String,Object> values = new HashMap<String,Object>();
				values.put(SOURCE_VALUE , originalValue);
				values.put(MAPPED_VALUE, (mappedValue==null)?"":mappedValue);
				addToMappingInfo(values,attribute);
			}
			
			private void addToMappingInfo(Map<String, Object> value,
					String attribute) {
				HashMap<String,Map<String,Object>> newMappingInfo = new HashMap<String,Map<String,Object>>();
				newMappingInfo.put(attribute, value);	

				synchronized (this) {
					MappingInfo.put(newMappingInfo,"");
				}
			} 
	    }
	 
	 public MappingProcessor getProcessor() {
		 return processor;
	 }
	 
	 public IxbLogger getMappingLogger() {
		 return mappingLogger;
	 }
	 
	 private Set<WTContainerRef> containers = null;

	 /**
	  * Resolves each container by its path through getContainerRefFromPath, so the refs in the set
	  * come from this thread's path cache.
	  */
	 private Set<WTContainerRef> getAllContainersInSystem() throws WTException {
		 
		 Set<WTContainerRef> set = new HashSet<WTContainerRef>();
		 
		 ContainerSpec spec = new ContainerSpec();
		 QueryResult res =  WTContainerHelper.service.getContainers(spec);
		 while (res.hasMoreElements()) {
		 	WTContainer con = (WTContainer)res.nextElement() ;
		 	// Use the path for a consistent reference
		 	String path = WTContainerHelper.getPath(newWTContainerRef(con));
		 	WTContainerRef ref = getContainerRefFromPath(path);
		 	ObjectIdentifier oid = (ObjectIdentifier)ref.getObjectId();
		 	newWTContainerRef(oid);
		 	set.add(ref);
		 }		
		
		 return set;
	 }
	 
	 public Set<WTContainerRef> getAllContainers() throws WTException {
		
		 if (this.containers != null)
			 return containers;
		 else 
			 return getAllContainersInSystem();
	 }
		
	 /**
	  * Caches refs per thread by object identifier, so repeated calls give the same ref instance.
	  */
	 public WTContainerRef newWTContainerRef( ObjectIdentifier oid )
		   throws WTException{
	
		 WTContainerRef ref = null;

		 ThreadedImporterData td = getCurrentThreadedImporterData();
		 ref = (WTContainerRef)td.getContainerRefForKey(oid);
	
		 if( ref == null ) {
			 ref = WTContainerRef.newWTContainerRef( oid );
			 td.putContainerRefForKey(oid, ref);
		 }
		 return ref;
	 }

	 /**
	  * Also attaches the container to the cached ref, which saves a later fetch.
	  */
	 public WTContainerRef newWTContainerRef( WTContainer container )
		   throws WTException{
		  
		  WTContainerRef containerRef = newWTContainerRef( container.getPersistInfo().getObjectIdentifier() );
		 	containerRef.setObject( container );			 
			 return containerRef;
	}

	/*
	 * An invalid container path is cached and always returns null from this method.
	 */
	public WTContainerRef getContainerRefFromPath(String path) throws WTException {

		// A failed lookup is cached as null per thread, so later calls for the same path return
		// null without asking again.
		WTContainerRef ref = null;
		ThreadedImporterData td = getCurrentThreadedImporterData();


		if (td.doesContainerKeyExist(path)) {
			ref = (WTContainerRef)td.getContainerRefForKey(path);
		} else {
			try {
				ref = WTContainerHelper.service.getByPath(path);
				td.putContainerRefForKey(path, ref);
			} catch (WTException e) {
				td.putContainerRefForKey(path, null);
			}
		}

		return ref;
	}
	
	public long getCountOfIgnoredObjects(){
		return countOfIgnoredObjects;
	}
	
	public long getCountOfUpdatedObjects(){
		return countOfUpdatedObjects;
	}
	
	public long getCountOfNewObjects(){
		return countOfNewObjects;
	}
	
	private final Map<String, Long> countBusinessObjectsByType = new HashMap<String, Long>();
	private long countContentFiles = 0;
	private long countBusinessObjects = 0;
	/**
	 * Counts only when verification data collection is on, keyed by the localized display type, so
	 * the keys depend on the locale.
	 */
	private synchronized void increaseBusinessObjectTypeCount(Object object) throws WTException {
		if(object != null && this.getContextData().isEnableVerificationDataCollection()) {
			String localizedType = IdentityFactory.getDisplayType(object).getLocalizedMessage(WTContext.getContext().getLocale());
			Long count = countBusinessObjectsByType.get(localizedType);
			if(count == null) 
				countBusinessObjectsByType.put(localizedType, Long.valueOf(1));
			else
				countBusinessObjectsByType.put(localizedType, Long.valueOf(count+1));

			countBusinessObjects++;
		}
	}
	
	public Map<String, Long> getNoOfBusinessObjectsImportedByType() {
		return countBusinessObjectsByType;
	}
	
	public long getTotalNoOfContentFilesImported() {
		return countContentFiles;
	}
	
	public long getTotalNoOfBusinessObjectsImported() {
		return countBusinessObjects;
	}
	
	/**
	 * Collects names until setStatusForContentFiles reports them and clears the list after a
	 * handler batch.
	 */
	List<String> contentFileNames = new ArrayList<String>();
	public void addContentFilesImported(String contentFile) throws WTException {
		if(contentFile!=null){
			contentFileNames.add(contentFile);
		}
		if(this.getContextData().isEnableVerificationDataCollection()) {
			countContentFiles++;
		}
	}
	
	/**
	 * Reports the names only when an executor is set; otherwise they stay queued for a later call.
	 */
	public synchronized void setStatusForContentFiles() throws WTException {
		ImportExecutor importExecutor = this.getImportExecutor();
		if (importExecutor != null && contentFileNames.size() > 0) {
			importExecutor.setStatus(contentFileNames, IxbArtifactType.WC_CONTENT, IxbArtifactIXStatus.PROCESSED);
			contentFileNames.clear();
		}
	}
	
	public void setSkippedContents(List<String> contentList) throws WTException {
		ImportExecutor importExecutor = this.getImportExecutor();
		if(importExecutor != null && contentList != null && !contentList.isEmpty()) {
			importExecutor.setStatus(contentList, IxbArtifactType.WC_CONTENT, IxbArtifactIXStatus.SKIPPED);
		}
	}
	
	public void setDocumentsStatus(List<IxbDocument> documents, IxbArtifactIXStatus status) throws WTException {
		ImportExecutor importExecutor = this.getImportExecutor();
		if(importExecutor != null && documents != null && !documents.isEmpty()) {
			importExecutor.setStatus(documents, status);
		}		
	}
	
	/**
	 * Only tag-aware repositories are handled. Documents tagged IGNORE and their content files are
	 * marked IGNORED in the repository.
	 */
	public void setIgnoredDocuments(IxbReadRepository ir) throws WTException {
		
		if (ir instanceof IxTagRepository) {
			List<IxbDocument> documents = new ArrayList<IxbDocument>();
			List<String> contentFiles = new ArrayList<String>();

			IxTagRepository tagRepository = (IxTagRepository)ir; 				

			for (IxTaggable taggable: tagRepository
					.getSubRepository(new DefaultIxTag(IxTagType.IMPORT_ACTION, "IGNORE"))
					.getAllTaggables()) {
				if (taggable instanceof IxbDocument) {
					IxbDocument doc = (IxbDocument)taggable; 
					documents.add(doc);
					List<IxbDocument>singleDocList = new ArrayList<IxbDocument>(1);
					singleDocList.add(doc);
					contentFiles.addAll(IxbHndHelper.getContentNamesForDocuments(singleDocList));
				}
			}				

			IxbArtifactIXStatus ignoredStatus = IxbArtifactIXStatus.IGNORED;

			if(!documents.isEmpty()) {
				ir.setStatus(documents, ignoredStatus.toString());
			}

			if(!contentFiles.isEmpty()) {
				ir.setStatus(contentFiles, IxbArtifactType.WC_CONTENT, ignoredStatus);
			}
		}
	}

	/**
	 * The first caller for a ufid stores a new object. A rival that loses the putIfAbsent race
	 * gets the winner's object, so every thread locks on the same key.
	 */
	public Object getMasterKeyForSync(String masterUfid) {
		Object masterKey = syncMap.get(masterUfid);
		if(masterKey == null){
			// putIfAbsent makes concurrent callers share one key object
			Object newKey = new Object();
			masterKey = syncMap.putIfAbsent(masterUfid, newKey);
			if (masterKey == null) {
				masterKey = newKey;
			}
		}
		return masterKey;
	}
	private Map<String, ObjectReference> oldNewMap;

	/**
	 * Keyed by the old object's string form, so it must be stable; the map is created on first
	 * use.
	 */
	public synchronized void setOldNewObject(Object oldObj, ObjectReference newObj) {
		if(oldNewMap == null)
			oldNewMap = new HashMap<String,ObjectReference>();
		oldNewMap.put(oldObj.toString(),newObj);
	}
	
	public Map<String, ObjectReference> getOldNewObject(){
		return oldNewMap;
	}
	
	/**
	 * Writes the failure both to the user log and to the developer log with the exception.
	 */
	private void logXMLFileProcessingError(String fileName, Exception ex) throws WTException {
		// Log XML File Processing error as User error and as DEV Error
		Object[] params = {fileName};
		String userMessage  = WTMessage.getLocalizedMessage(IXB_RESOURCE, "error_process_xml_file", params);
		LogHelper.userLog("error_process_xml_file", fileName);
		LogHelper.devExc(ex, userMessage);
	}
	
	public ExtendedMapping getExtendedMappingProcessor() {
		return extendedMappingProcessor;
	}
}
