/*
 * Drives the export of objects. Callers pass single objects or collections to doExport, which
 * groups a collection into same-priority batches, prepares the class and attribute handlers for
 * each batch, has each object's handler write it through the application export handler, and then
 * resets the handlers. A batch runs on the calling thread, or as jobs spread over worker threads
 * when more than one thread is warranted and a transaction is active; the counters are therefore
 * synchronized, and per-thread export data lives in a concurrent map. Objects queued for implicit
 * export are written by finalizeExport, which is called once at the end and also writes the
 * manifest and common attribute files, finalizes the handlers and releases all locks. A global
 * content filter and optional per-object filters decide which content formats are exported.
 */
package wt.ixb.publicforapps;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.content.ContentItem;
import wt.delta.DeltaManager;
import wt.delta.DeltaType;
import wt.events.summary.ExportSummaryEvent;
import wt.facade.dataops.objectcol.BaseCollectionGraph;
import wt.facade.ixb.IxbCommonHelper;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.IxbHndCommonHelper;
import wt.facade.ixb.profile.ProfilePoint;
import wt.facade.ixb.verification.VerificationDataCollectorFactory;
import wt.fc.BinaryLink;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.ObjectToObjectLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryKey;
import wt.fc.WTReference;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.clientAccess.StandardIXBService;
import wt.ixb.lock.Locker;
import wt.ixb.objectset.WTHashSet;
import wt.ixb.publicforapps.ContentFilterIfc.ContentFilterValue;
import wt.ixb.publicforapps.contextData.ExportContextData;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforapps.filter.GlobalContentFilterIfc;
import wt.ixb.publicforhandlers.ClassExporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.ixb.publicforhandlers.ixbResource;
import wt.ixb.tuner.ExportActionTuner;
import wt.ixb.verification.ExpObjectCountVerificationDataCollector;
import wt.log4j.LogR;
import wt.notify.Notifiable;
import wt.pom.Transaction;
import wt.session.SessionServerHelper;
import wt.type.TypedUtilityServiceHelper;
import wt.ufid.FederatableServerHelper;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * <p>Description: Exporter setups all the objects being exported</p>
 */
public class Exporter extends ExpImporter<ExportContextData>
{

    private static final Logger LOGGER = LogR.getLogger(Exporter.class.getName());

    private static final String IXBRESOURCE = ixbResource.class.getName();

    /**
     * This property will be used in case of multithread export.
     */
    protected static final String PROPRTY_EXPORT_MAXTHREADS = "wt.ixb.export.maxThreads";
    /**
     * This property will be used in case of multithread export.
     */
    protected static final String PROPRTY_EXPORT_OBJPERTHREADGUIDANCE = "wt.ixb.export.objPerThreadGuidance";


	/**
	 * Receives every stored document and log message, and is asked for the manifest data; several
	 * paths cast it to ApplicationExportHandlerTemplate.
	 */
	private final ApplicationExportHandler applicationExportHandler;

	/**
	 * Every object queued through addIntoImplicitExportList; finalizeImplicitExportList exports
	 * them at the end of the run.
	 */
	private final Set<Object> implicitExportList =
	new HashSet<Object>();

	/**
	 * Stays null until finalizeImplicitExportList starts; from then on it collects objects newly
	 * queued during the implicit pass, so the loop can export them in another round.
	 */
	private Set<Object> updateForImplicitExportList;

	/**
	 * Object ids (as Long) whose links must be skipped; shouldObjectBeIgnored compares role A and
	 * role B ids against this set.
	 */
	private final Set<Long> ignoredObjectList =
	new HashSet<Long>();

        /**
         * Wrapped as a synchronized map because export jobs on several threads may write to it at
         * once.
         */
        private Map<Long,String> streamIdMap = Collections.synchronizedMap(new HashMap<Long,String>());
    
  
	private GlobalContentFilterIfc globalContentFilter;

	 /**
	  * Maps an object reference to its specific ContentFilterIfc; while this stays null, only the
	  * global filter is consulted.
	  */
	 private WTKeyedMap selectedObjContentFilterMap;

	/**
	 * Incremented once for each object that reaches the three-argument doExport, whether or not it
	 * is then exported.
	 */
	private int countObjectsToBeExported;

	private int countObjectsWithoutHandler;

	private int countObjectsSkipped;

	/**
	 * Set once in finalizeExport, from the other counters as they stand before the implicit
	 * exports run.
	 */
	private int countObjectsReallyExported;

	private int countBusinessObjects;

	private int countContentFiles;

	/**
	 * Per-type business object counts, keyed by external type identifier or class name; filled
	 * only when verification data collection is enabled.
	 */
	private final Map<String, Long> countBusinessObjectsByType = new HashMap<String, Long>();

	protected final ExportActionTuner expActionTuner;

	private final WTContainerRef sourceContainer;

	private boolean exportContentAsURL;

	private final CommonAttributeCollector commonAttributeCollector =
		new CommonAttributeCollector();

	private boolean doExportCommonAttributes;

	/**
	 * Read through readPropertyValue in a field initializer, so this runs during construction
	 * before any constructor body; a configured value below 1 falls back to 1.
	 */
	private final int numThreads =
	readPropertyValue(PROPRTY_EXPORT_MAXTHREADS,1,1);
	/**
	 * Size of a batch used to work out how many threads an export needs; see
	 * getActualNoOfThreadsRequired.
	 */
	private final int numObjPerThread =
	readPropertyValue(PROPRTY_EXPORT_OBJPERTHREADGUIDANCE,1,1);

	private static final String FILENAME_INVALID_CHARACTERS = "\\/:*?\"<>|";

	private static final int FILENAME_MAX_LENGTH = 200;
    
    
    private DeltaManager deltaManager;
    /**
     * Keyed by worker thread, so each thread in prepareAndExport can publish its own inflated copy
     * of its batch for getDeltaObjectsToBeExported without clashing with other threads.
     */
    private final Map<Thread, WTCollection> threadedExportData = new ConcurrentHashMap<Thread, WTCollection>();
    
    
    /**
     * Lock map for this export run; finalizeExport clears it in its finally block, whether or not
     * finalization succeeds.
     */
    public Locker locker = new Locker(); 
    
    /**
     * Prefix for the names of the profiling points opened by this class.
     */
    private final String ppClassName = "IXB_" + Exporter.class.getSimpleName();
    

	Exporter(
		final ApplicationExportHandler _applicationExportHandler,
		final WTContainerRef _sourceContainer,
		final String ixbDtd,
		final IxbElement nehmerElement)
	throws WTException
	{
		// Delegates with no action file and the action name "Export_NoAction".
		this(
			_applicationExportHandler,
			_sourceContainer,
			ixbDtd,
			nehmerElement,
			null,
			"Export_NoAction");
	}

    Exporter(
            final ApplicationExportHandler exportHandlerImpl, 
			final WTContainerRef sourceCtnrRef,
			final String ixbDtd,
			final IxbElement ixbNehmerElement,
			final File expActionFile,
			final String name)
    
	throws WTException
	{
		// Super is given the receiving element directly; the file-based constructor below passes a
		// file path instead.
		super("export", ixbNehmerElement);
	this.sourceContainer = sourceCtnrRef;
		this.applicationExportHandler = exportHandlerImpl;
		this.dtd = ixbDtd;
		// Each exporter gets a fresh context, so settings such as tuning, verification and
		// manifest skipping are per run.
		this.expImpContextData = new ExportContextData();
		this.expActionTuner = new ExportActionTuner(expActionFile, name);
	}


	Exporter(
		final ApplicationExportHandler _applicationExportHandler,
		final WTContainerRef _sourceContainer,
		final String ixbDtd,
		final File nehmerFile,
		final File expActionFile,
		final String actionName)
	throws WTException
	{
		// A null file is passed on as a null path rather than dereferenced.
		super("export", nehmerFile == null ? null : nehmerFile.getAbsolutePath());
		this.sourceContainer = _sourceContainer;
		this.applicationExportHandler = _applicationExportHandler;
		this.dtd = ixbDtd;
		this.expImpContextData = new ExportContextData();
		this.expActionTuner = new ExportActionTuner(expActionFile, actionName);
	}


    public Locker getLocker() {
        return locker;
    }


	public static String getInvalidCharactersNotAllowedInFileName(){
		return FILENAME_INVALID_CHARACTERS;
	}

	public static int getFileNameMaxLength(){
		return FILENAME_MAX_LENGTH;
	}
	
	
	
	public Map<Long,String> getStreamIdMap(){
           return streamIdMap;
	}
	
	public void setStreamIdMap(Map<Long,String> streamIdMap){
	   this.streamIdMap=streamIdMap;
	}

	/**
	 * Before finalization starts, the update set is null and the object is only queued. During
	 * finalization, an object not yet queued also goes into the update set, so the running loop
	 * exports it in a later round. A duplicate is dropped, which keeps objects that queue each
	 * other from looping forever.
	 */
	public void addIntoImplicitExportList(final Object object){
		if(this.updateForImplicitExportList == null){
			this.implicitExportList.add(object);
		}

		else if(!this.implicitExportList.contains(object)){
			this.implicitExportList.add(object);
			this.updateForImplicitExportList.add(object);
		}
	}

    public void finalizeExport()
	throws WTException
	{
		this.finalizeExport(false);
	}

    /**
     * The order matters. The really-exported count is fixed first; implicit exports are then run
     * so that class and attribute handlers finalize with every object written; the manifest
     * follows last. A WTException raised in this sequence is logged and not rethrown, and the
     * finally block always clears the thread-local properties, the log environment and the locks.
     */
    public void finalizeExport(final boolean multiple)
	throws WTException
	{
		if (LOGGER.isTraceEnabled()) { LOGGER.trace("finalizeExport(boolean) - START: writeManifest - " + multiple); }
		// For example, 50 objects counted, 3 without a handler and 2 skipped give 45. Objects
		// exported later by finalizeImplicitExportList are not in this figure.
		int totalObjectsReallyExported = this.countObjectsToBeExported
				- this.countObjectsWithoutHandler - this.countObjectsSkipped;
		LogHelper.userLog("32", Integer.toString(totalObjectsReallyExported),
				50);
		
		this.countObjectsReallyExported = totalObjectsReallyExported;
		this.collectExpObjCountVeriData();
		
		boolean ixbLogEnvPresent = false;

		try
		{
			// Starting Log Env
			ixbLogEnvPresent = LogHelper.startIxbLogEnvironment(this.applicationExportHandler);

			this.finalizeImplicitExportList();

			//End of collecting implicit exports

			ixbHandlersManager.finalizeExport();

			attributeExporterImporterManager.finalizeExport();

			this.finalizeAdditionalInfo(multiple);
		}

		catch(final WTException ex)
		{
			LogHelper.devExc(ex, "finalizeExport");
		}

		finally
		{
                    IxbHndHelper.finishIxbLocalProperties();
			LogHelper.finishIxbLogEnvironment(ixbLogEnvPresent);
            //release all locks
            this.locker.clearLockMap();
		}
		if (LOGGER.isTraceEnabled()) { LOGGER.trace("finalizeExport(boolean) - END"); }
	}


	/**
	 * Returns whatever the application handler returns when it stores the document. A null result
	 * means the document was dropped and is counted as skipped.
	 */
	public String storeDocument(final IxbDocument ixbDocument)
	throws WTException
	{
		String resultStr = null;

		// Without tuning, the document is stored unchanged with the handler's default DTD.
		if(this.getContextData().isEnableTuning())
		{
			//Check for IxbDocuments handled by external actions
			if(IxbHelper.canBeHandledByExternal(ixbDocument))
			{
				resultStr = IxbHelper.storeByExternal(ixbDocument, this.tuner, this.applicationExportHandler);

				if(resultStr == null)
					this.increasecountObjectsSkipped();
			}

			else
			{
				//IxbDocument check for tuner existence/needfullness through IxbTuner
				final IxbDocument mixbDocument = this.tuner.tuneXMLFile(ixbDocument);

				// The tuner returned no document, so this object is counted as skipped instead of
				// being stored.
				if(mixbDocument == null)
					this.increasecountObjectsSkipped();				

				else
				{
					// determine if new Dtd is required
					String mydtd = IxbCommonHelper.STANDARD_DTD;
					// A tuner may request a different DTD through a "newDtd" element. Its value
					// (or the standard DTD if the value is null) is used for storage, and the
					// element is removed first so it is not written into the output.
					final IxbElement newdElem = mixbDocument.getElement("newDtd");
					
					if(newdElem != null){
						mydtd = mixbDocument.getValue("newDtd");
					
						mydtd = mydtd != null ? mydtd: IxbCommonHelper.STANDARD_DTD;
						
						mixbDocument.removeChildElement(newdElem);
					}

					
					resultStr = this.applicationExportHandler.storeDocument(mixbDocument, mydtd);
				}
			}
		}

		else
		{
			resultStr = this.applicationExportHandler.storeDocument(ixbDocument);
		}

		return resultStr;
	}

	public void doExport(final Object object)
	throws WTException
	{
		this.doExport(object, this.dtd);
	}

	public void doExport(final Object object, final String targetDTD)
	throws WTException
	{
		if (LOGGER.isTraceEnabled()) { LOGGER.trace("doExport(Object, String) - Export START"); }
			
		// If its a Persistable (Business) Object only then
		// Prepare for Export must occur

		final WTList list = new WTArrayList();

		// Only these kinds get handler preparation and reset here; other objects go straight to
		// the handler lookup, with handlers in whatever state they already hold.
		final boolean handlersAlreadyPrepared = object instanceof Persistable || object instanceof WTReference || object instanceof QueryKey;

		if(handlersAlreadyPrepared)
		{
			list.add(object);
			this.prepareForExport(list);
		}

		this.doExport(object, targetDTD, "default");

		if(handlersAlreadyPrepared)
			this.resetHandlers(list);
		
		if (LOGGER.isTraceEnabled()) { LOGGER.trace("doExport(Object, String) - Export END"); }
	}

	public void doExport(final BaseCollectionGraph bCollGraph)
	throws WTException
	{
		this.doExport((WTCollection) bCollGraph);
	}

	public void doExport(final WTCollection collection)
	throws WTException
	{
		// A null or empty collection is only logged; nothing is prepared or exported.
		if (null != collection && !collection.isEmpty()) {
			if (LOGGER.isInfoEnabled()) { LOGGER.info("doExport(WTCollection) - Collection size: " +  collection.size()); }
		
		    this.printCollnDetails(collection, "Exporter:doExport(WTCollection)", Level.DEBUG);
		
		    // Copying into a WTHashSet built with the export DTD lets the collection overload
		    // iterate it by priority groups.
		    final WTHashSet sortedSet = new WTHashSet(this.dtd);
		    sortedSet.addAll(collection);
	
		    this.doExport(sortedSet);
		}
		else
			if (LOGGER.isInfoEnabled()) { LOGGER.info("doExport(WTCollection) - Collection empty/null!!!"); }
	}

	public void doExport(final Collection collection)
	throws WTException{
		
		
		if (LOGGER.isDebugEnabled()) { LOGGER.debug("doExport(Collection) - Collection export started."); }
			
		try(final ProfilePoint pp1 =
			ProfilePoint.profileActivity("ProfActivity_" + ppClassName + "_doExport"))
		
		{
			final WTHashSet sortedSet;
			
			// A WTHashSet passed in is used as it is, without copying or reordering.
			if(collection instanceof WTHashSet)
			{
				sortedSet = (WTHashSet) collection;
			}
			else
			{
                            if (LOGGER.isInfoEnabled()) { LOGGER.info("Collection size - " +  collection.size()); }

                        sortedSet = new WTHashSet(this.dtd);
				sortedSet.addAll(collection);

			}
			
			// Computed from the whole set, not per group, so every group shares one thread count.
			final int threadsReqd = this.getActualNoOfThreadsRequired(sortedSet.size());

			if (LOGGER.isInfoEnabled()) { LOGGER.info("Number of threads for Export: " + threadsReqd); } 
			
			if(sortedSet.isEmpty()) {
				LOGGER.warn("Nothing to export!!! Collection is empty.");
			}else{
			
			
				if (LOGGER.isDebugEnabled()) { LOGGER.debug("doExport(Collection) - sortedSet size: " +  sortedSet.size()); }
					
				// Each element is a group of same-priority objects, and the groups come in order.
				// Single-threaded, a group is fully exported before the next starts.
				final Iterator it1 = sortedSet.samePriorityCollectionIterator();
		     
				CountDownLatch cdl = null;
				final LinkedList<SimpleExportImportJob<Object>> theJobList= new LinkedList<SimpleExportImportJob<Object>>();
															
				// Threading is used only when more than one thread is needed and a transaction is
				// active; otherwise each group is exported in line on this thread.
				final boolean isTransactionContextAvailable =  (threadsReqd > 1) && (Transaction.getCurrentTransaction() != null);
			
				while(it1.hasNext())
				{
					final wt.fc.collections.WTHashSet thisSet=(wt.fc.collections.WTHashSet) it1.next();
				
					if(isTransactionContextAvailable)
					{
						// Groups are queued as jobs rather than run; the latch carried from group
						// to group is non-null once any job was queued, and that triggers the
						// execution step below.
						cdl = MultiThreadIXHelper.distributeObjectsToProcess(theJobList, new LinkedList(thisSet), cdl, threadsReqd);
					}
					else
					{
						this.prepareAndExport(thisSet);
					}
				}
			
				if(cdl!=null){
				
					if (LOGGER.isDebugEnabled()) { LOGGER.debug("doExport(Collection) - Executing batches (job lists) ~ cnt=" + theJobList.size()); }
				
					// Runs the queued jobs on up to threadsReqd threads, with this exporter shared
					// by all of them.
					MultiThreadIXHelper.executeJobList(
					this,
					theJobList,
					threadsReqd,
					null);
				}
			
				if (LOGGER.isDebugEnabled()) { LOGGER.debug("doExport(Collection) - Collection export finished."); }
			}
		}
	}


	/**
	 * Runs one batch: inflate it, prepare the handlers, export each persistable, then reset the
	 * handlers and deflate, so memory is held for one batch at a time. The per-thread copy is put
	 * in threadedExportData before handlers run, because getDeltaObjectsToBeExported reads it
	 * during the export.
	 */
	protected void prepareAndExport(final WTCollection collection)
	throws WTException
	{
		if (LOGGER.isTraceEnabled()) { LOGGER.trace("prepareAndExport(WTCollection) - START"); }
			
        try(final ProfilePoint pp1 =
			ProfilePoint.profileAction("ProfAction_" + ppClassName + "_prepareAndExport")) 
		{               
			// When bypassing access control for link export, BinaryLinks are inflated without access checks.
			
			if(getContextData().isBypassAccessControlForLinkExport()
				&& collection.containsInstance(BinaryLink.class))
			{
				// setAccessEnforced returns the previous setting, which the finally block restores
				// even if inflation fails, so the bypass never outlasts this step.
				final boolean isAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);

				try
				{
					CollectionsHelper.inflate(collection.subCollection(BinaryLink.class));
				}

				finally
				{
					SessionServerHelper.manager.setAccessEnforced(isAccessEnforced);
				}
			}
	
			// A separate inflated copy for handlers on this thread; it is removed and deflated at
			// the end of the batch.
			final WTArrayList threadExpData = new WTArrayList(collection);
			CollectionsHelper.inflate(threadExpData);
			this.getThreadedExportData().put(Thread.currentThread(), threadExpData);

			CollectionsHelper.inflate(collection);
			
			this.prepareForExport(collection);
			
			//With deltas containing UNCHANGED objects, only NEW and CHANGED objects are exported.
			final WTCollection expObjects;
			// Applies only when the delta has a non-empty UNCHANGED list. For example, a batch
			// {A,B,C} with delta NEW={A} and CHANGED={C} exports A and C, while B is prepared but
			// not written.
			if(this.deltaManager!=null
				&& deltaManager.getDeltaListManager().get(DeltaType.UNCHANGED) != null
				&& !deltaManager.getDeltaListManager().get(DeltaType.UNCHANGED).isEmpty())
			{
				expObjects = new WTArrayList(CollectionUtils.intersection(collection, this.getObjectsFromDelta()));
			}
			else
			{
				expObjects = collection;
			}
			
			// Only the persistable part of the collection is exported here; each object is handled
			// by the three-argument doExport, which catches its own WTException.
			for(final Object object : expObjects.persistableCollection())
			{
				this.doExport(object, this.dtd, "default");
			}
			expObjects.deflate();

			this.resetHandlers(expObjects);
			
			// Removes this thread's entry and deflates the copy in one step.
			this.getThreadedExportData().remove(Thread.currentThread()).deflate();
			collection.deflate();
		}
			
		if (LOGGER.isTraceEnabled()) { LOGGER.trace("Memory: Total/Free (MB) - " + Runtime.getRuntime().totalMemory()/(1024*1024) + "/" + Runtime.getRuntime().freeMemory()/(1024*1024)); }
		if (LOGGER.isTraceEnabled()) { LOGGER.trace("prepareAndExport(WTCollection) - END");}
	}
	
	public Map<Thread, WTCollection> getThreadedExportData() {
	    return threadedExportData;
	}
	
	
	/**
	 * Returns a new list with the NEW objects, then the CHANGED ones; a missing list or a missing
	 * delta manager adds nothing, so the result can be empty.
	 */
	private WTCollection getObjectsFromDelta() throws WTException{
		
		if (LOGGER.isTraceEnabled()) { LOGGER.trace("getObjectsFromDelta() - START"); }
			
        final WTCollection objectsFromDelta = new WTArrayList();
        if(this.deltaManager!=null)
        {
			final WTCollection newObjects = this.deltaManager.getDeltaListManager().get(DeltaType.NEW);
			if(newObjects!=null)
			{
				objectsFromDelta.addAll(newObjects);
			}

			final WTCollection changedObjects = this.deltaManager.getDeltaListManager().get(DeltaType.CHANGED);
			if(changedObjects!=null)
			{
				objectsFromDelta.addAll(changedObjects);
			}
		}
      
		if (LOGGER.isTraceEnabled()) { LOGGER.trace("getObjectsFromDelta() - END"); }
          
        return objectsFromDelta;
	}

	/**
	 * Exports one object and sorts it into exactly one outcome: no handler, ignored link, or
	 * exported. Each outcome updates its own counter. A WTException from the lookup or the handler
	 * is logged as an error and not rethrown, so one failing object does not stop a batch. The
	 * current object in the context is set for the handler and always cleared in finally.
	 */
	public void doExport(final Object objToExport, final String dtd, final String elemName)
	throws WTException
	{
		if (LOGGER.isTraceEnabled()) { LOGGER.trace("doExport(Object, String, String) - START"); }
			
		try(final ProfilePoint pp1 =
			ProfilePoint.profileAction("ProfAction_" + ppClassName + "_doExport~Obj-Str-Str")) {
			    
			boolean ixbLogEnvPresent = false;
			final String recForUI = null;
	
			String srcObjVal = null;
	
			String status = "";
			Map infoMap = null;

			this.getContextData().setCurrentObject(objToExport);


			try
			{           
				// Start Log Env
				ixbLogEnvPresent = LogHelper.startIxbLogEnvironment(this.applicationExportHandler);
	
	
	
				// Counted before the handler lookup, so objects without a handler or skipped later
				// are still included here, and the final tally subtracts them.
				this.increasecountObjectsToBeExported();
	
				final String className = objToExport.getClass().getName();
	
				// Getting appropriate Handler from HandlersManager
				final ClassExporter classExporter = ixbHandlersManager.getClassExporter(className, dtd,
					elemName);
	
				
				final String logstuff = (objToExport instanceof Persistable) ? 
				    IxbHndHelper.getDisplayIdentityForIxb(objToExport) : 
				    objToExport.toString();
		
				LogHelper.userLog("24", logstuff, 10);
	
				if (LOGGER.isTraceEnabled()) { LOGGER.trace("Object being exported - " + logstuff); }
				srcObjVal = logstuff;
	
				logExport(recForUI, srcObjVal, status, infoMap, IXBRESOURCE, null, null);
	
	
				// Without a handler the object is only warned about and counted; nothing is
				// written.
				if (null == classExporter) {
					final String[] args =
						new String[] { className, logstuff };
	
					status = "Warning";
	
					logExport(recForUI, srcObjVal, status,
						infoMap, IXBRESOURCE, "25", args);
	
					this.increasecountObjectsWithoutHandler();
				}
				else
					if(this.shouldObjectBeIgnored(objToExport)) {
					this.increasecountObjectsSkipped();
	
					final String objectString = IxbHndHelper.getDisplayIdentityForIxb(objToExport);
	
					final String args[] = { objectString };
					LogHelper.userLog("107", objectString);
	
					logExport(recForUI, objectString, "Warning", infoMap, IXBRESOURCE, "107", args);
	
				}else{
					try(final ProfilePoint pp2 = ProfilePoint.profileAction("ProfAction_" +classExporter.getClass().getName()+"_exportObject" )){
						
						classExporter.exportObject(objToExport, this);
					}
					// Links are left out of the per-type business object counts.
					if(!(objToExport instanceof BinaryLink)){
						this.increaseBusinessObjectTypeCount(objToExport);
					}
	
					// Lets the application handler complete storage of what the class exporter
					// just wrote, before common attributes are merged.
					applicationExportHandler.finalizeStore();

					this.commonAttributeCollector.MergeAttributes();
					
					// Audit data is only contributed inside a summary event context and only for
					// Notifiable objects. The source context is the exporter's container if one is
					// set, else the object's own container, else the exchange container.
					if(IxbCommonHelper.isSummaryEventContext() && objToExport instanceof Notifiable){
						WTContainerRef srcContext=null;
						
						if(this.getSourceContainerRef() == null){
							if(objToExport instanceof WTContained){
								if(LOGGER.isInfoEnabled()) { LOGGER.info("Source Context has not been provided for Export operation. Using Object context information for auditing..."); }
								srcContext = ((WTContained)objToExport).getContainerReference();
							}
							else{
								if(LOGGER.isInfoEnabled()) { LOGGER.info("Source Context has not been provided for Export operation. Using Site context information for auditing..."); }
								srcContext = WTContainerHelper.getExchangeRef();
							}
						}else{
							srcContext = this.getSourceContainerRef();
						}

						ExportSummaryEvent.getSummaryEvent().contribute((Notifiable) objToExport,srcContext);
					}
					
					infoMap = null;
					status = "Success";
					logExport(recForUI, srcObjVal, status, infoMap, IXBRESOURCE, "object_export_success", new String[]{srcObjVal});
				}
			} catch(final WTException ex)
			{
				status = "Error";
				infoMap = null;
				logExport(recForUI, srcObjVal, status, infoMap, IXBRESOURCE, "object_export_error", new String[]{srcObjVal});
				LogHelper.devExc(ex, "doExport obj="+objToExport + ", targetDTD="+ dtd + ", targetElem="+elemName + '.');
	
			} finally
			{
				LogHelper.finishIxbLogEnvironment(ixbLogEnvPresent);
				this.getContextData().setCurrentObject(null);
			}
		}
			
		if (LOGGER.isTraceEnabled()) { LOGGER.trace("doExport(Object, String, String) - END");}
	}


	/**
	 * Writes a user log entry only when a UI record string is given; the remaining arguments are
	 * then passed through to LogHelper.
	 */
	private void logExport(final String exportRecordForUI, final String srcObjectValue,
	final String status, final Map additionalInfo, final String resourceClass,
	final String messageId, final String[] args)
	throws WTException
	{
		if(exportRecordForUI != null){
			LogHelper.userLog(status, null, resourceClass, messageId, args);
		}
	}


	@Override
	public void logMessage(final String messageType, final String srcObjectInfo, final Object[] arguments)
	throws WTException
	{
		// Uses a string length of 200 when the caller gives none.
		this.applicationExportHandler.storeLogMessage(messageType, srcObjectInfo, arguments, 200);
	}

	@Override
	public void logMessage(final String messageType, final String srcObjectInfo, final Object[] arguments, int strLength)
	throws WTException
	{
		this.applicationExportHandler.storeLogMessage(messageType, srcObjectInfo, arguments, strLength);
	}
	
        /**
         * True when a handler is registered for the object's class, the exporter's DTD and element
         * "default". The ignored-link check is not applied, so an object counted as skipped later
         * can still get true here.
         */
        public  boolean objectWillBeReallyExported(final Object objToExport)
          throws WTException
          {

          final String className = objToExport.getClass().getName();

          // Getting appropriate Handler from HandlersManager

          final ClassExporter classExporter = ixbHandlersManager.getClassExporter(className, dtd, "default");

          return classExporter != null;

          }

	/**
	 * Exports in rounds: the first round is a snapshot of the queued objects, and each later round
	 * is only the objects newly queued during the one before. It stops when a round queues nothing
	 * new. For example, if A queues B and B queues A, round two exports B, A is already queued,
	 * and the loop ends.
	 */
	private void finalizeImplicitExportList ()
	throws WTException
	{
		try
		{
			// Turning this set from null into an empty set switches addIntoImplicitExportList into
			// the mode that records new objects for the next round.
			this.updateForImplicitExportList = new HashSet<Object>();

			// Iterating a copy keeps additions made while the handlers run from disturbing this
			// iterator.
			Iterator itI = (new HashSet<Object>(this.implicitExportList)).iterator();

			while (true)
			{

				while (itI.hasNext())
				{
					final Object toImplicitlyExport = itI.next();

					this.doExport(toImplicitlyExport, this.dtd, "default");
				}

				if(this.updateForImplicitExportList.isEmpty())
					return;

				this.implicitExportList.addAll(this.updateForImplicitExportList);

				itI = this.updateForImplicitExportList.iterator();

				this.updateForImplicitExportList = new HashSet();
			}
		}

		catch(final WTException ex)
		{
			LogHelper.devExc(ex, "finalizeImplicitExportList");
		}
	}


	@Deprecated
	public IxbDocument createIxbElementForExportResult(final String rootName)
	throws WTException
	{
		final IxbDocument ixbDocument = IxbHelper.newIxbDocument();

		ixbDocument.createRootElement(rootName);

		return ixbDocument;
	}

	public ApplicationExportHandler getApplicationExportHandler()
	{
		return this.applicationExportHandler;
	}

	public ExportActionTuner getExportActionTuner()
	{
		return this.expActionTuner;
	}


	public Set getIgnoredObjectList()
	{
		return this.ignoredObjectList;
	}

	public WTContainerRef getSourceContainerRef()
	{
		return this.sourceContainer;
	}


	/**
	 * Only ObjectToObjectLink instances can be ignored. Role A is checked first, and role B only
	 * when role A is not on the list; any other object returns false.
	 */
	private boolean shouldObjectBeIgnored(final Object objectToExport)
	{
		boolean bLinkAssoExists = false;

		if(objectToExport instanceof ObjectToObjectLink)
		{
			final ObjectToObjectLink bLink = (ObjectToObjectLink) objectToExport;

			//RoleA exclusion check
			ObjectIdentifier roleaOiD =
				PersistenceHelper.getObjectIdentifier(bLink.getRoleAObject());

			final Long roleaLongID = new Long(roleaOiD.getId());

			if(this.ignoredObjectList.contains(roleaLongID))
				bLinkAssoExists = true;

			//RoleB exclusion check

			else
			{
				ObjectIdentifier rolebObjectIdentifier =
					PersistenceHelper.getObjectIdentifier(bLink.getRoleBObject());

				final Long rolebLongID = new Long(rolebObjectIdentifier.getId());

				if(this.ignoredObjectList.contains(rolebLongID))
					bLinkAssoExists = true;
			}
		}

		return bLinkAssoExists;
	}


	/**
	 * The manifest and common attribute file are produced only for multiple exports not set to
	 * skip the manifest, and the handler must then be an ApplicationExportHandlerTemplate or the
	 * cast fails. The handler's own finalization runs independently of that, unless the context
	 * says to skip it.
	 */
	private void finalizeAdditionalInfo(final boolean multiple)
	throws WTException
	{
		if(multiple && !this.getContextData().skipManifest())
		{
			final File manifestFile = buildManifest((ApplicationExportHandlerTemplate)applicationExportHandler);

			if(manifestFile != null){
				((ApplicationExportHandlerTemplate)applicationExportHandler).createManifest(manifestFile);
			}

			if(this.doExportCommonAttributes)
			{
				// Named from the current time in milliseconds in the server save directory; the
				// handler is told about it only when the collector produced a document and storing
				// it returned a file.
				final File commonAttrFile = new File(StandardIXBService.getSaveDirectoryOnServer(), System.currentTimeMillis() + ".common");
				final IxbDocument caIxbDoc = this.commonAttributeCollector.getCommonAttributeDoc();

				final File _commonAttrFile = caIxbDoc == null ? null : caIxbDoc.store(commonAttrFile, IxbCommonHelper.STANDARD_DTD);

				if(_commonAttrFile != null)
					((ApplicationExportHandlerTemplate)applicationExportHandler).createCommonAttributeFile(commonAttrFile);
			}
		}

		if(!this.getContextData().skipFinalizeAdditionalInfo())
			this.applicationExportHandler.finalizeAdditionalInfo();
	}

	/**
	 * Writes the header from initializeManifest, then the heading, but only when there are
	 * entries, then one exported-object entry per line; each entry must be a String. On an
	 * IOException the partly written file is deleted and the error is wrapped in a WTException.
	 */
	protected static File buildManifest(final ApplicationExportHandlerTemplate _applicationExportHandler)
	throws WTException
	{
		// The file name comes from the current time in milliseconds with a ".manifest" suffix.
		File retFile = new File(StandardIXBService.getSaveDirectoryOnServer(), System.currentTimeMillis() + ".manifest");
		final Collection manifestColl = _applicationExportHandler.getObjectListForManifest();
		try (final BufferedWriter bw = initializeManifest(retFile, _applicationExportHandler))
		{

			if(!manifestColl.isEmpty())
			{
				bw.write("List of exported objects:" + "\n-------------------------");
				bw.newLine();
			}

			for(final Iterator it = manifestColl.iterator(); it.hasNext();)
			{
				final String manifestEntry = (String)it.next();

				bw.write(manifestEntry);
				bw.newLine();
			}
		}

		catch(final IOException e)
		{
			retFile.delete();

			throw new WTException(e);
		}

		return retFile;
	}

	/**
	 * Writes the manifest header lines in UTF-8 and returns the still-open writer for the caller
	 * to append entries. If writing fails here, the writer is closed before the exception is
	 * rethrown, because the caller's try-with-resources never received it and could not close it.
	 */
	private static BufferedWriter initializeManifest(final File manifestRetFile, final ApplicationExportHandlerTemplate exportHandler)
	throws IOException, WTException
	{
		final FileOutputStream fos = new FileOutputStream(manifestRetFile);
		final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos,"UTF-8"));

		try
		{
		writeConstantAttributes(bw, false);

		String targetVersion = exportHandler.getTargetVersion();
		   
		if(null != targetVersion )
		{
			bw.write(IxbCommonHelper.TARGET_VERSION_ATTR_NAME + "=" + targetVersion);
			bw.newLine();
		}
		bw.write("format=" + exportHandler.getFormatType());
		bw.newLine();

		// The "multiple" line is written only when true; no line means the export is not multiple.
		if(exportHandler.isMultiple())
		{
			bw.write("multiple=" + Boolean.TRUE);
			bw.newLine();
		}
       
		IXApplicationContext ixAppCtxtValue = exportHandler.getIXApplicationContext();

		if(null != ixAppCtxtValue)
		{
			bw.write(IxbCommonHelper.IX_APPLICATION_CONTEXT + "="
				+ ixAppCtxtValue);
			bw.newLine();
		}

		bw.write("lastKnownRepository="
			+ IxbHndCommonHelper.getRepositoryXmlImage(FederatableServerHelper.getLocalRepository()));
		bw.newLine();
		}
		catch(final IOException | WTException | RuntimeException e)
		{
			try
			{
				bw.close();
			}
			catch(final IOException closeEx)
			{
				e.addSuppressed(closeEx);
			}
			throw e;
		}

		return bw;
	}


	/**
	 * Writes the jar-of-jar flag, the version attribute and the standard DTD attribute, one per
	 * line; buildManifest always passes false.
	 */
	private static void writeConstantAttributes(final BufferedWriter bw, final boolean isJarOfJar)
	throws WTException, IOException
	{
		if(isJarOfJar){
			bw.write(IxbCommonHelper.JAR_OF_JAR_TRUE);
		}else{
			bw.write(IxbCommonHelper.JAR_OF_JAR_FALSE);
		}
		bw.newLine();

		bw.write(
			IxbCommonHelper.WINDCHILL_VERSION_ATTR_NAME + "=" + IxbHelper.getWindchillVersion());
		bw.newLine();

		bw.write(
			IxbCommonHelper.STANDARD_DTD_ATTR_NAME + "=" + IxbCommonHelper.STANDARD_DTD);
		bw.newLine();
	}


	/**
	 * Computed from the live counters, so unlike countObjectsReallyExported it includes objects
	 * exported after finalizeExport fixed that value.
	 */
	public int getTotalExportedObjects()
	{
		return (this.countObjectsToBeExported - this.countObjectsWithoutHandler) - this.countObjectsSkipped;
	}


	/**
	 * @deprecated The intent to call this method should be translated to call {@link #getGlobleContentFilter()}
	 */
	@Deprecated
	public GlobalContentFilterIfc getContentFilter()
	{
		return this.globalContentFilter;
	}


	/**
	 * @deprecated The intent to call this method should be translated to call {@link #setGlobleContentFilter(GlobalContentFilterIfc)}
	 */
	@Deprecated
	public void setContentFilter(final GlobalContentFilterIfc contentFilter)
	{
		this.globalContentFilter = contentFilter;
	}
	
	public GlobalContentFilterIfc getGlobleContentFilter()
	{
		return this.globalContentFilter;
	}


	public void setGlobleContentFilter(final GlobalContentFilterIfc globalContentFilter)
	{
		this.globalContentFilter = globalContentFilter;
	}


	/**
	 * Only the global filter is consulted; with no filter or a null resource the answer is true.
	 */
	@SuppressWarnings("static-access")
	public boolean isExportableDataFormat(final Object resource)
	throws WTException
	{
      boolean check = true;

      if(this.globalContentFilter!=null && resource != null)
      {
         check = getReturnValue(this.globalContentFilter.shouldExport(resource));
      }

      return check;
	}
	
	
	/**
	 * This method will first check for the object specific {@link ContentFilterIfc}. 
	 * if no specific filter was found for given object, global filter is queried.
	 * 
	 * if none of the specific or Global content filters excludes the content, it is exported.
	 * @param objectReference  reference to Object for which Content filter is being queried
	 * @return {@link Boolean#TRUE} if the content should be exported, {@link Boolean#FALSE} otherwise
	 * @throws WTException
	 */
	public Boolean shouldExportAllDataFormats(ObjectReference objectReference) throws WTException{
		
		
		// A filter mapped to the object decides alone, even when it answers UNDECIDED; the global
		// filter is asked only when no filter is mapped to this object. UNDECIDED counts as
		// export.
		ContentFilterIfc specificFilter = null;
		ContentFilterValue flagVal = ContentFilterIfc.ContentFilterValue.UNDECIDED;
		if(this.selectedObjContentFilterMap != null && objectReference != null){
			
			specificFilter = (ContentFilterIfc)this.selectedObjContentFilterMap.get(objectReference);
			if(specificFilter != null){
				flagVal = specificFilter.shouldExport("ALL");
			}
		}
		
		if(flagVal == ContentFilterValue.UNDECIDED && specificFilter == null && this.globalContentFilter != null){
			flagVal = this.globalContentFilter.shouldExport("ALL");
		}
		
		return getReturnValue(flagVal);
	}
	
	
	/**
	 * This method will first check for the object specific {@link ContentFilterIfc}. 
	 * if no specific filter was found for given object, global filter is queried.
	 * 
	 * if none of the specific or Global content filters excludes the content, it is exported.
	 * @param objectReference  reference to Object for which Content filter is being queried
	 * @return {@link Boolean#TRUE} if the content should be exported, {@link Boolean#FALSE} otherwise
	 * @throws WTException
	 */
	public Boolean shouldExportNoneDataFormats(ObjectReference objectReference) throws WTException{
		
		
		// Same order as shouldExportAllDataFormats, with the value "NONE" passed to the filters.
		ContentFilterIfc specificFilter = null;
		ContentFilterValue flagVal = ContentFilterIfc.ContentFilterValue.UNDECIDED;
		if(this.selectedObjContentFilterMap != null && objectReference != null){
			
			specificFilter = (ContentFilterIfc)this.selectedObjContentFilterMap.get(objectReference);
			if(specificFilter != null){
				flagVal = specificFilter.shouldExport("NONE");
			}
		}
		
		if(flagVal == ContentFilterValue.UNDECIDED && specificFilter == null && this.globalContentFilter != null){
			flagVal = this.globalContentFilter.shouldExport("NONE");
		}
		
		return getReturnValue(flagVal);
	}
	
	

	/**
	 * This method will first check for the object specific {@link ContentFilterIfc}. 
	 * if no specific filter decides for given object, global filter is queried.
	 * 
	 * if none of the specific or Global content filters excludes the content, it is exported.
	 * @param format
	 * @param objectReference
	 * @return {@link Boolean#TRUE} if the content format information should be exported, {@link Boolean#FALSE} otherwise
	 * @throws WTException
	 */
	
	
	public Boolean isExportableDataFormat (final String format, final ObjectReference objectReference) throws WTException{
	
		return isExportableDataFormat (null, format, objectReference);
	
	
	}
	
	/**
	 *
	 * @param contentInfo Holds the information of ContentItem
	 *
	 * @param format The name of the format to be exported.
	 * @param objectReference Reference to Object for which the exportablility of given format is verified
	 * @return  {@link Boolean#TRUE} if the given content format and info should be exported, {@link Boolean#FALSE} otherwise
	 * @throws WTException
	 */


	
	public Boolean isExportableDataFormat (final Object contentInfo, final Object Format, final ObjectReference objectReference)
	throws WTException
	{
	  // The kind of the specific filter chooses the input: a ContentFilter is asked about the
	  // format, and a ContentInfoHolder about the content info. Unlike the ALL and NONE checks,
	  // the global filter is consulted whenever the result is still UNDECIDED, even when a
	  // specific filter exists.
	  ContentFilterIfc specificFilter = null;
	  ContentFilterValue flagVal = ContentFilterIfc.ContentFilterValue.UNDECIDED;

	  if(this.selectedObjContentFilterMap != null && objectReference != null){

	      specificFilter = (ContentFilterIfc)this.selectedObjContentFilterMap.get(objectReference);
	      
	      if (specificFilter instanceof ContentFilter && Format!=null){
	    	  
	    	  flagVal = specificFilter.shouldExport(Format);
	    	  
	      }else if (specificFilter instanceof ContentInfoHolder && contentInfo!=null){
	    	  
	    	  flagVal = specificFilter.shouldExport(contentInfo);
	    	  
	      }
	      
	  }
	  
	  if(flagVal == ContentFilterValue.UNDECIDED  && this.globalContentFilter != null){
	      
	      // A String format is passed to the global filter under the ContentFilter class key; any
	      // other format type leaves the map empty.
	      final HashMap source = new HashMap();
	      
	      if (Format instanceof String){
	    	  source.put(ContentFilter.class,(String) Format);
	      }
	  
	      flagVal = this.globalContentFilter.shouldExport(contentInfo, source);
	  }
	  
	  return getReturnValue(flagVal);
	}
	
	
	
	/**
	 *
	 * @param contentInfo Holds the information of ContentItem
	 *
	 * @param objectReference Reference to Object for which the exportablility of given format is verified
	 * @return  {@link Boolean#TRUE} if the given content info should be exported, {@link Boolean#FALSE} otherwise
	 * @throws WTException
	 */

	public Boolean isExportableDataFormat (final ContentItem contentInfo, final ObjectReference objectReference)
	throws WTException
	{
	  // Only a ContentInfoHolder mapped to the object is consulted; the global filter never is, so
	  // with no such filter the result is true.
	  ContentFilterIfc specificFilter = null;
	  ContentFilterValue flagVal = ContentFilterIfc.ContentFilterValue.UNDECIDED;

	  if(this.selectedObjContentFilterMap != null && objectReference != null){

	      specificFilter = (ContentFilterIfc)this.selectedObjContentFilterMap.get(objectReference);

	      if (specificFilter instanceof ContentInfoHolder && contentInfo!=null){
	    	  
	    	  flagVal = specificFilter.shouldExport(contentInfo);
	    	  
	      }
	      
	  }

	  return getReturnValue(flagVal);
	}

	
	/**
	 * Only EXCLUDED gives false; INCLUDED, UNDECIDED and null all give true.
	 */
	@SuppressWarnings("static-access")
	private static Boolean getReturnValue(final ContentFilterValue flagVal) {
		return !(ContentFilterIfc.ContentFilterValue.EXCLUDED.equals(flagVal));
	}


	/**
	 * This method is used internally by IXB to store filters to make them easily accessible.
	 */

 
	public WTKeyedMap getSelectedObjContentFilterMap()
	{
		return this.selectedObjContentFilterMap;
	}

	/**
	 * This method is used internally by IXB to store filters to make them easily accessible.
	 */

 
	public void setSelectedObjContentFilterMap(final WTKeyedMap selectedObjContentFilterMap)
	{
		this.selectedObjContentFilterMap = selectedObjContentFilterMap;
	}


	/**
	 * @deprecated The content exports should be handled by ContentHandlers in the BASE framework.
	 */
	@Deprecated
	public void setExportContentProvider(final ExportContentProvider value) throws WTException{
		this.getContextData().setExportContentProvider(value);
	}



	/**
	 * @deprecated The content exports should be handled by ContentHandlers in the base framework.
	 */
	@Deprecated
	public ExportContentProvider getExportContentProvider() throws WTException{
		
		return this.getContextData().getExportContentProvider();
	}

	public boolean isExportContentAsURL()
	{
		return this.exportContentAsURL;
	}

	public void setExportContentAsURL(final boolean value)
	{
		this.exportContentAsURL = value;
	}

	public int getMaxNumOfThreads()
	{
		return this.numThreads;
	}


	/**
	 * This method should be invoked each time export starts.
	 * @param numOfObjToExport
	 * @return
	 * @throws WTException
	 */
	private int getActualNoOfThreadsRequired(final int numOfObjToExport)
	throws WTException
	{
		// Outside the package application context, export always runs on one thread.
		int actualThreads = 1;

		if(IXApplicationContext.PACKAGE.equals(this.getContextData().getIXApplicationContext())) {
			// Actual Number of Threads for Export is the least of
			// 1. read value of property
			// 2. number of batches, the objects being divided into batches based on objPerThreadGuidance with 1 thread per batch.

			final int noOfBatches = (numOfObjToExport / this.numObjPerThread) + (numOfObjToExport % this.numObjPerThread == 0 ? 0 : 1);
			actualThreads = Math.min(this.getMaxNumOfThreads(), noOfBatches);
		}

		return actualThreads;
	}


	/**
	 * Synchronized because export jobs on several threads call it. A progress line goes to the
	 * user log at every tenth object (10, 20, 30 and so on).
	 */
	public synchronized void increasecountObjectsToBeExported() {
		this.countObjectsToBeExported++;

		// Logging Exported Objects to UI... after every 10
		if(this.countObjectsToBeExported % 10 ==0) {
			LogHelper.userLog("26",Integer.toString(this.countObjectsToBeExported), 50);
		}
	}

	public synchronized void increasecountObjectsSkipped() {
		this.countObjectsSkipped++;
	}

	public synchronized void increasecountObjectsWithoutHandler() {
		this.countObjectsWithoutHandler++;
	}
	
	public void addCommonAttribute( final String objectIdentifierStringValue, final IxbElement commonAttributeElement) throws WTException{
	    try(final ProfilePoint pp1 =
	            ProfilePoint.profileAction("ProfAction_addCommonAttribute_element")) {

		// Ignored unless setExportCommonAttributes(true) was called; the same holds for the other
		// overloads.
		if(this.doExportCommonAttributes)
		{
			this.commonAttributeCollector.addAttribute(objectIdentifierStringValue,  commonAttributeElement);
		}
	    }
	}

	public void addCommonAttribute(final String objectIdentifierStringValue, final  String elementNameForval, final  String elemValue)
		throws WTException
	{
	    try(final ProfilePoint pp1 =
                ProfilePoint.profileAction("ProfAction_addCommonAttribute")) {
		if(this.doExportCommonAttributes)
		{
			final IxbElement immediateIxbElement = this.commonAttributeCollector.createStandaloneIxbElement(elementNameForval, elemValue);
			this.commonAttributeCollector.addAttribute(objectIdentifierStringValue, immediateIxbElement);
		}
	    }
	}

	/**
	 * Copies each non-null element under a new root named elementNameForIxbElem and stores that
	 * root as one common attribute for the object.
	 */
	public void addCommonAttribute(final String objectIdentifierStringValue, final List<IxbElement> foreignIxbElemsColl, final String elementNameForIxbElem)throws WTException{
	    try(final ProfilePoint pp1 =
	            ProfilePoint.profileAction("ProfAction_addCommonAttribute_ForeignElement")) {
		if(this.doExportCommonAttributes){
			final IxbDocument parentIxbDoc = IxbHelper.newIxbDocument();
			final IxbElement parentRootElement = parentIxbDoc.createRootElement(elementNameForIxbElem);
	
			for (final IxbElement ixbElement : foreignIxbElemsColl) {
			    if(ixbElement!=null){
			    	parentRootElement.addForeignElementByCopy(ixbElement);
			    }
			}

			this.addCommonAttribute(objectIdentifierStringValue, parentRootElement);
		}
	    }
	}

	public void setExportCommonAttributes(final boolean doExportCommonAttributes)
	{
		this.doExportCommonAttributes = doExportCommonAttributes;
	}

	/**
	 * ClassExporters are prepared before attribute exporters; resetHandlers undoes the preparation
	 * after the export.
	 */
	public void prepareForExport(final WTCollection exportableCollection) throws WTException {
		
		if (LOGGER.isTraceEnabled()) { LOGGER.trace("prepareForExport(WTCollection) - START"); }
			
        try(final ProfilePoint pp1 =
			ProfilePoint.profileAction("ProfAction_" + ppClassName + "_prepareForExport")) {

            // Calling prepareForExport on all ClassExporter
			this.ixbHandlersManager.prepareForExport(exportableCollection, this.dtd);

			// Calling prepareForExport on all AttrExporter
			this.attributeExporterImporterManager.prepareAttributeForExport(exportableCollection);
		}

		if (LOGGER.isTraceEnabled()) { LOGGER.trace("prepareForExport(WTCollection) - END");}
	}


	public void resetHandlers(final WTCollection exportableCollection) throws WTException {
		
		if (LOGGER.isTraceEnabled()) { LOGGER.trace("resetHandlers(WTCollection) - START"); }
			
		this.ixbHandlersManager.resetHandlers(exportableCollection, this.dtd);
		this.attributeExporterImporterManager.resetAttrHandlers();
		
		if (LOGGER.isTraceEnabled()) { LOGGER.trace("resetHandlers(WTCollection) - END");}
	}
    
    public void setDeltaManager(DeltaManager deltaManager)
    {
      this.deltaManager = deltaManager;
    }
    
    public DeltaManager getDeltaManager(){
        return this.deltaManager;
    }
		
		@SuppressWarnings("unchecked")
	public WTCollection getDeltaObjectsToBeExported() {
        return this.getThreadedExportData().get(Thread.currentThread());
	}

	private void collectExpObjCountVeriData() throws WTException{

		// The collector receives this exporter itself, so it can read the counters fixed in
		// finalizeExport.
		if (this.getContextData().isEnableVerificationDataCollection()) {
			VerificationDataCollectorFactory.getCurrentDataCollector(ExpObjectCountVerificationDataCollector.class).addVerificationData(this);
		}
	}
	

	/**
	 * @return the countObjectsReallyExported
	 */
	
	public int getCountObjectsReallyExported() {
		return this.countObjectsReallyExported;
	}


	public int getTotalNoOfBusinessObjectsExported() {
		return this.countBusinessObjects;
	}

	/**
	 * Counts only when verification data collection is enabled, so otherwise the total stays 0.
	 */
	public synchronized void increaseCountOfContentFiles() throws WTException {

		if(this.getContextData().isEnableVerificationDataCollection())
			this.countContentFiles++;
	}

	public int getTotalNoOfContentFilesExported() {
		return this.countContentFiles;
	}

	
	/**
	 * Synchronized because worker threads update the shared map and counter. Objects without an
	 * external type identifier are counted under their Java class name, and a remote failure in
	 * the type lookup is rethrown as a WTException.
	 */
	private synchronized void increaseBusinessObjectTypeCount(final Object businessObject) throws WTException {
		
		if(this.getContextData().isEnableVerificationDataCollection()){

			String ext=null;
			try {
				ext = TypedUtilityServiceHelper.service.getExternalTypeIdentifier(businessObject);
			} catch (RemoteException e) {
				throw new WTException(e);
			}
			
			String normalizedExt = null;
			
			if(ext == null) {
				normalizedExt = businessObject.getClass().getName();
			}
			else {
				normalizedExt = ext;
			}
			
			final Long currentCount = countBusinessObjectsByType.get(normalizedExt);
			
			if(currentCount == null) {
				countBusinessObjectsByType.put(normalizedExt, 1L);
			} else {
				countBusinessObjectsByType.put(normalizedExt, currentCount + 1);
			}
			
			this.countBusinessObjects++;	
		}
	}

	
	public Map<String, Long> getNoOfBusinessObjectsExportedByType() {
		return this.countBusinessObjectsByType;
	}
	
    /**
     * Logs one line per class in the collection, with the number of members of that class, at the
     * given level.
     */
    protected void printCollnDetails(final WTCollection coll, final String location, final Level level)
    {
       final Iterator it = coll.classIterator();
      
		   while (it.hasNext()) {
		       final Class cls = (Class)it.next();
		       LOGGER.log(level, location + " - Collection type & count - " + cls.getName() + ":" + coll.subCollection(cls).size());
		   }
    }
    
	/**
	 * Falls back to the default when the configured value is below the minimum. For example,
	 * maxThreads=0 logs an error and gives 1. A failure to load the properties is wrapped in a
	 * WTException, which makes construction fail.
	 */
	private int readPropertyValue(final String propertyName,final int defaultValue, final int minValue) throws WTException{
		int result = defaultValue;
		try {
			result = WTProperties.getLocalProperties().getProperty(propertyName, defaultValue);
			if(result < minValue){
				LOGGER.error("Invalid value for Property - '" + propertyName + "'. Using default i.e. "+ defaultValue + ". Consider changing property value >= " + minValue);
				result = defaultValue;
			}
		} catch (IOException e) {
			throw new WTException(e);
		}
		
		return result;
	}

}
