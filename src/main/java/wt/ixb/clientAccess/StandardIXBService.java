/*
 * Exports and imports persistent objects as jar packages on the server, and also lists the
 * generators, filters and actors a client can choose from and resolves navigator searches to
 * top-level objects. The public doExport and doImport overloads fill an ObjectExportParameters or
 * ObjectImportParameters and pass it on. The parameter-object overloads first check the streamer
 * types for server- or client-side use, then pick either a single-jar path or a jar-of-jars path.
 * The jar-of-jars path runs the single-jar path once per generator on export, or once per nested
 * jar entry on import. Per-call state lives in the session, method and WT contexts (locale, GUI
 * feedback id, conflict resolutions) and is removed in finally blocks. Temporary files in the IXB
 * temp directory get nanosecond-time names and are deleted once they have been streamed or read.
 */
package wt.ixb.clientAccess;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.conflict.ConflictElement;
import wt.conflict.ConflictResolution;
import wt.conflict.ConflictServerHelper;
import wt.doc.WTDocument;
import wt.epm.EPMDocument;
import wt.facade.ixb.IxbCommonHelper;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.profile.ProfilePoint;
import wt.facade.ixb.staging.IxbReadRepository;
import wt.facade.ixb.verification.VerificationDataCollectorFactory;
import wt.facade.ixb.verification.VerificationReport;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.folder.CabinetBased;
import wt.folder.FolderHelper;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.objectset.ObjectSetFilter;
import wt.ixb.objectset.ObjectSetGenerator;
import wt.ixb.objectset.ObjectSetHelper;
import wt.ixb.objectset.WTHashSet;
import wt.ixb.objectset.handlers.navigator.GeneralNavigator;
import wt.ixb.publicforapps.ApplicationExportHandlerTemplate;
import wt.ixb.publicforapps.ApplicationHandlerFactory;
import wt.ixb.publicforapps.ApplicationImportHandlerTemplate;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.ImporterCreator;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforapps.contextData.ExportContextData;
import wt.ixb.publicforapps.contextData.FederationContextType;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforapps.contextData.IXFidelity;
import wt.ixb.publicforhandlers.ClassExporter;
import wt.ixb.publicforhandlers.IxbHandlersManager;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.ixb.publicforhandlers.ixbResource;
import wt.ixb.serveraccess.IXBSvrService;
import wt.ixb.serveraccess.IXBSvrStreamer;
import wt.ixb.util.ActorHelper;
import wt.ixb.util.IXBConflictException;
import wt.ixb.util.IXBMultiTrasanctionExceptionHolder;
import wt.ixb.verification.XmlVerificationDataProcessor;
import wt.log4j.LogR;
import wt.method.AuthenticationException;
import wt.method.MethodContext;
import wt.part.WTPart;
import wt.pom.Transaction;
import wt.recent.RecentlyVisitedHelper;
import wt.services.ManagerServiceFactory;
import wt.services.StandardManager;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionControlHelper;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * Runs as a StandardManager. Static helpers such as getSaveFileOnServer reach the instance
 * registered with ManagerServiceFactory, while newStandardIXBService builds and initializes a
 * fresh instance.
 */
@SuppressWarnings({"unchecked","deprecation","rawtypes"})
public class StandardIXBService extends    StandardManager 
                                implements IXBService, IXBSvrService {

    
    // Most diagnostics go through devLog, which writes to this logger only when debug is enabled.
    // getListOfObjectSetHandlerIds and import failures write here directly at error level.
    private static final Logger LOGGER = LogR.getLogger(StandardIXBService.class.getName());
    
    // Returns the runtime class name, so a subclass reports its own name rather than this class's.
    @Deprecated
    @Override
    public String getConceptualClassname() {
        return getClass().getName();
    }   


    // initialize() is the StandardManager startup hook; calling it here means callers always get
    // an instance that has already been set up, rather than a bare constructed one.
    public static StandardIXBService newStandardIXBService() throws WTException {
        final StandardIXBService instance = new StandardIXBService();
        instance.initialize();
        return instance;
    }   


    // Goes through the registered service so the synchronized file-name generator locks one shared
    // instance. An IOException is logged at debug level and turned into a null return, so callers
    // must check for null.
    public static File getSaveFileOnServer() {
        File result = null;
        try {
            result = retriveService().getUniqueFileNameToSave();
        } catch (IOException exc) {
            devLog("getSaveFileOnServer Exception:" + exc.toString());
            result = null;
        }
        return result;
    }
    
    // Loads the named class, looks up a public method taking exactly one Vector, and invokes it
    // with the given vector. The target is null, so only a static method can be called this way.
    @Deprecated 
    @Override public void testOnServer(String classNameOfTestClass, String testMethodName, Vector commonParameters) throws WTException {
        try {
            final Class[] argumentsTypes = {Vector.class};
                    
            final Class testClass    = Class.forName(classNameOfTestClass);
            final Method testMethod  = testClass.getMethod(testMethodName, argumentsTypes);
            testMethod.invoke(null,commonParameters);
        } catch (InvocationTargetException exc){
            // An AuthenticationException thrown inside the invoked method is unwrapped and
            // rethrown so the caller can react to it. Every other target exception or reflection
            // failure is only logged, and the method returns normally.
            final Throwable rootException = exc.getTargetException();
            if (rootException instanceof AuthenticationException){
                throw (AuthenticationException) rootException;
                
            }
            LogHelper.devExc(exc, "Exception in testOnServer");
        } catch (ReflectiveOperationException exc) {
            LogHelper.devExc(exc, "Exception in testOnServer");
        }
    }
    
    // Stores the caller's locale in the session context under "wt.ixb.locale-" plus the session id
    // before any generator is built. This is the same key that findNavigatorTopObjectsBySearchSpec
    // and doImportImplSingleJar write. Each generator id becomes one description, and equal
    // descriptions are dropped. A WTException from the helpers is logged and null is returned
    // instead.
    @Override 
    public IXBHandlerDescription[] getGeneratorList(boolean includeAll,Locale locale) throws WTException {
        final SessionContext sctx = SessionContext.getContext();
        final String         key="wt.ixb.locale-"+sctx.getSessionId();
        sctx.put(key, locale);  

        try {
            final List result = new ArrayList();
            final List ids = ObjectSetHelper.getListOfObjectSetGenerators(includeAll);
            
            for (Iterator it=ids.iterator(); it.hasNext();) {
                final String id = (String) it.next();
                final ObjectSetGenerator generator = ObjectSetHelper.newObjectSetGenerator(id);
                final IXBHandlerDescription hndDescr = IXBHandlerDescription.newGeneratorDesc(
                                                            generator.getId(),
                                                            generator.getLocalizedName(locale),
                                                            generator.getAppletClassName(),
                                                            locale
                                                            );
                devLog("getGeneratorList hndDescr=<"+hndDescr+">");
                // List.contains relies on IXBHandlerDescription.equals. When two ids yield equal
                // descriptions, only the first is kept, so the array can be shorter than the id
                // list.
                if (!result.contains(hndDescr)) 
                    result.add(hndDescr);
            }
            // Copies in list order, so the returned array keeps the order ObjectSetHelper gave,
            // minus duplicates.
            IXBHandlerDescription[] resultAr = new IXBHandlerDescription[result.size()]; 
            for (int i=0; i<resultAr.length; i++){
                resultAr[i] = (IXBHandlerDescription) result.get(i);
            }
            return resultAr;
            
        } catch (WTException exc) {
            LogHelper.devExc(exc, "getGeneratorList");
        }
        return null;
    }   
    
    // Unlike getGeneratorList, this removes no duplicates and sets no session locale. The array
    // therefore has exactly one description per filter id, in the helper's order. A WTException is
    // logged and yields null.
    @Override public IXBHandlerDescription[] getFilterList(boolean includeAll, Locale locale) throws WTException {
        devLog("getFilterList started");
        try {
            final List filtersIds = ObjectSetHelper.getListOfObjectSetFilters(includeAll);
            final IXBHandlerDescription[] result = new IXBHandlerDescription[filtersIds.size()];
            
            for (int i=0; i<filtersIds.size(); i++){
                final ObjectSetFilter filter = ObjectSetHelper.newObjectSetFilter((String) filtersIds.get(i));
                result[i] = IXBHandlerDescription.newFilterDesc(
                                    filter.getId(),
                                    filter.getLocalizedName(locale),
                                    filter.getAppletClassName(),
                                    locale
                                );
            }
            return result; 
        }catch (WTException exc){
            LogHelper.devExc(exc, "getFilterList");
        }
        return null;
    }   
    
    // Separator inside the strings that ObjectSetHelper returns for a class: the handler id comes
    // before it and the display flag after it.
    private static final String DISPLAY_FLAG = "(display)";
    // Same as the three-argument form with logSkippedGenerators false.
    @Override @SuppressWarnings({ "unchecked" })
    public Vector getListOfObjectSetHandlerIds(String classNameOfInputObject, Locale locale) throws WTException{
        return getListOfObjectSetHandlerIds(classNameOfInputObject, locale, false);
    }
    // Splits each helper string at DISPLAY_FLAG. For example, "partGen(display) true" gives id
    // "partGen" and display true. Each id is then turned into a localized generator description
    // carrying that flag, and equal descriptions are dropped. A malformed entry throws, the catch
    // below turns that into a log entry, and the whole call returns null.
    @Override @SuppressWarnings({ "unchecked" })
    public Vector getListOfObjectSetHandlerIds(String classNameOfInputObject, Locale locale, boolean logSkippedGenerators) throws WTException{
        try {
            final Vector result = new Vector();
            final List<String> ids = ObjectSetHelper.getListOfObjectSetHandlerIds(classNameOfInputObject, false);
            for (String str:ids){
                final int index = str.indexOf(DISPLAY_FLAG);
                // indexOf returns -1 when the flag is missing and 0 when the id before it is
                // empty; both cases are rejected by the <= 0 test.
                if (index<=0) 
                    throw new WTException("getListOfObjectSetHandlerIds - Wrong string format. It must be <id>"+DISPLAY_FLAG+"<display> ");
                final String id            = str.substring(0,index);
                final String displayString = str.substring(index+DISPLAY_FLAG.length()).trim();

                final ObjectSetGenerator generator = ObjectSetHelper.newObjectSetGenerator(id);
                final IXBHandlerDescription hndDescr = IXBHandlerDescription.newGeneratorDesc(
                                                            generator.getId(),
                                                            generator.getLocalizedName(locale),
                                                            generator.getAppletClassName(),
                                                            locale
                                                            );
                // Boolean.valueOf(String) yields true only for "true" in any letter case, so an
                // empty or misspelled flag means the generator is not displayed.
                final boolean display = Boolean.valueOf(displayString);
                hndDescr.setDisplay(display);
                if (!result.contains(hndDescr)) 
                    result.addElement(hndDescr);
            }
            return result;
        } catch (WTException exc) {
            LOGGER.error(exc.getLocalizedMessage());
            LogHelper.devExc(exc, "getGeneratorList");
        }
        return null;
    }   
    
    // Creates a fresh generator, loads its state from the serialized parameter string, and returns
    // the description it builds from that state. Errors are logged and yield null.
    @Override 
    public String getLocalizedDescrForInitedGenerator(String id, String initParams) throws WTException {
        devLog("getLocalizedDescrForInitedGenerator started");
        try {
            final ObjectSetGenerator generator = ObjectSetHelper.newObjectSetGenerator(id);
            generator.setParametersAsString(initParams);

            final String localizedDescription = generator.getLocalizedDescription(); 
            devLog("getLocalizedDescrForInitedGenerator finished res=<"+localizedDescription+">");
            return localizedDescription;

        } catch (WTException exc) {
            LogHelper.devExc(exc, "getLocalizedDescrForInitedGenerator id="+id+", initParams="+initParams+'.');
        }
        return null;
    }   
    
    // Same as the generator variant, but for a filter: a fresh instance is configured from
    // initParams and asked for its description, with null on failure.
    @Override 
    public String getLocalizedDescrForInitedFilter(String id, String initParams) throws WTException {
        devLog("getLocalizedDescrForInitedFilter started");
        try {
            final ObjectSetFilter filter = ObjectSetHelper.newObjectSetFilter(id);
            filter.setParametersAsString(initParams);

            final String localizedDescription = filter.getLocalizedDescription(); 
            devLog("getLocalizedDescrForInitedFilter finished res=<"+localizedDescription+">");
            return localizedDescription;

        } catch (WTException exc) {
            LogHelper.devExc(exc, "getLocalizedDescrForInitedFilter id="+id+", initParams="+initParams+'.');
        }
        return null;
        
    }

    // Uses the standard DTD for the lookup.
    @Override 
    public Object getExportHandler(String classNameOfInputObject)throws WTException {

	return getExportHandler(classNameOfInputObject, IxbCommonHelper.STANDARD_DTD);
    }


    // Asks a new IxbHandlersManager for the "default" exporter registered for this class and DTD.
    // It returns the exporter's class name as a String, not the exporter itself, or null when none
    // is registered. navigateAndPreview and preview use a non-null result to decide whether an
    // object is listed.
    @Override public Object getExportHandler(String classNameOfInputObject, String dtd) throws WTException{
	IxbHandlersManager hdlManager = new IxbHandlersManager();
	ClassExporter exporter  = hdlManager.getClassExporter (classNameOfInputObject, dtd, "default" );
	Object        encodedExporter=null;
	// Only the class name leaves this method, so what reaches the caller is a plain String.
	if (exporter!=null) encodedExporter=exporter.getClass().getName();
	return encodedExporter;
    }

    // Asks ActorHelper to log skipped actors; the two-argument overload lets the caller decide.
    @Override public Vector getListOfExportActors(Locale locale) throws WTException{
        return ActorHelper.getListOfExportActors(true, locale);
    }
    
    @Override public Vector getListOfExportActors(boolean logSkippedActors, Locale locale) throws WTException{
        return ActorHelper.getListOfExportActors(logSkippedActors,locale);
    }    

    // The display identity is built by IxbHndHelper in the given locale and also written to the
    // debug log.
    @Override public String getObjectDisplayId(Persistable obj, Locale locale) throws WTException{
        String result =  IxbHndHelper.getDisplayIdentityForIxb(obj, locale);
        devLog("getObjectDisplayIdByObjectId : " + result);   
        return result;
    }


    
    // The id must name a GeneralNavigator, because of the cast. Element 0 of the result is the
    // navigator's localized search description, and elements 1 to n are its localized key names.
    // For example, two keys give an array of length 3.
    @Override public String[] getNavigatorTopObjectsSearchSpec(String id, final Locale locale) throws WTException {
        try {
            final GeneralNavigator generator = (GeneralNavigator) ObjectSetHelper.newObjectSetGenerator(id);
            String localizedDescr =generator.getTopLevelObjectSearchInfo_LocalazedDescription(locale);
            Vector localizedKeys  =generator.getTopLevelObjectSearchInfo_KeyLocalazedNames(locale);
            String [] result = new String[localizedKeys.size()+1];
            result[0] = localizedDescr;
            for (int i=0; i<localizedKeys.size();i++){
                result[i+1]=(String)localizedKeys.elementAt(i);
            }
            devLog("                getNavigatorTopObjectsSearchSpec finished");   
            return result;
        } catch (WTException exc) {
            LogHelper.devExc(exc, "getNavigatorTopObjectsSearchSpec navId="+id+'.');
            return null;
        }
    }

    // Same layout as getNavigatorTopObjectsSearchSpec, except that elements 1 to n are the raw key
    // names rather than localized ones. Element 0 is still the localized description.
    @Override public String[] getNavigatorTopObjectsKeysSearchSpec(String id, final Locale locale) throws WTException {
        try {
            final GeneralNavigator generator = (GeneralNavigator) ObjectSetHelper.newObjectSetGenerator(id);
            String localizedDescr =generator.getTopLevelObjectSearchInfo_LocalazedDescription(locale);
            Vector localizedKeys  =generator.getTopLevelObjectSearchInfo_KeyNames();
            final String[] result = new String[localizedKeys.size()+1];
            result[0] = localizedDescr;
            for (int i=0; i<localizedKeys.size();i++){
                result[i+1]=(String)localizedKeys.elementAt(i);
            }
            devLog("getNavigatorTopObjectsSearchSpec finished");   
            return result;
        } catch (WTException exc) {
            LogHelper.devExc(exc, "getNavigatorTopObjectsSearchSpec navId="+id+'.');
        }
        return null;
    }   
    

    
    // Resolves the object id string to a Persistable and makes it the navigator's top-level
    // object. It then returns the navigator's serialized parameters, which now include that
    // object. Failures are logged and give null.
    @Override public String getNavigatorParamString(String id, String objectId) throws WTException {
        devLog("----------- getNavigatorParamString started navId=<"+id+">, topLevelObId=<"+objectId+">");
        
        String result = null;
        try {
            final GeneralNavigator navigator = (GeneralNavigator) ObjectSetHelper.newObjectSetGenerator(id);
            final Persistable objectById = IxbHndHelper.getObjectOfObjId(objectId);
            navigator.setTopLevelObject(objectById);
            result = navigator.getParametersAsString();

            devLog("     getNavigatorParamString finished res=<"+result+">");
            
            return result;
        }catch (WTException exc){
            LogHelper.devExc(exc, "getNavigatorParamString navId="+id+", topLevelObId="+objectId+'.');
        }
        return null;
    }
    
        // Searches in the classic container.
        @Deprecated 
	@Override public IXBObjectInfo[] findNavigatorTopObjectsBySearchSpec(String navigatorId,
									     String[] searchInfo) throws WTException {
	    return findNavigatorTopObjectsBySearchSpec(navigatorId, searchInfo,getClassicRef());
	}

        // Writes the current session locale under the "wt.ixb.locale-" session key, then runs the
        // navigator's search inside the given container. Each hit is filtered and de-duplicated,
        // then turned into an IXBObjectInfo holding its id image, localized image and number. A
        // WTException is logged and yields null.
        @Override public IXBObjectInfo[] findNavigatorTopObjectsBySearchSpec(String navigatorId,
							String[] searchInfo, WTContainerRef ref) throws WTException {
		final SessionContext sctx = SessionContext.getContext();
		final String         key="wt.ixb.locale-"+sctx.getSessionId();
		sctx.put(key, SessionHelper.getLocale());  
		devLog("findNavigatorTopObjectsBySearchSpec started navId="+navigatorId+"; WTContainerRef="+ref );
		try {
			final GeneralNavigator navigator = (GeneralNavigator) ObjectSetHelper.newObjectSetGenerator(navigatorId,ref);
			Enumeration objects = navigator.findTopLevelObject(searchInfo);

			List objList = new ArrayList();
			while (objects.hasMoreElements()) {
			    Persistable obj = (Persistable) objects.nextElement();
			    // A working copy is swapped for its predecessor before the cabinet check and the
			    // duplicate check. If a search finds both a working copy and its original, the two
			    // collapse into one entry.
			    if ((obj instanceof Workable) &&
				 WorkInProgressHelper.isWorkingCopy((Workable) obj)) {
				devLog("  "+obj+" is isWorkingCopy; substitute it by its predecessor ");
				obj = (Persistable)VersionControlHelper.service.predecessorOf((Workable) obj);
			    }
			    
			    // skip objects in personal cabinets
			    if (obj instanceof CabinetBased) {
				// Objects whose cabinet is personal are dropped and never reach the result.
				if (FolderHelper.inPersonalCabinet((CabinetBased) obj)) {
				    devLog(obj+" is in personal cabinet; skip this object");
				    continue;
				}
			    }
			    
			    // List.contains makes de-duplication quadratic in the hit count, and it keeps the
			    // order in which objects were first found.
			    if (!objList.contains(obj)) objList.add(obj);
			}
			
			int objListSize = objList.size();
			// Fills the array from the back. With 3 objects, list index 0 lands in slot 2 and list
			// index 2 in slot 0, so the last object found is listed first.
			IXBObjectInfo result[] = new IXBObjectInfo[objListSize];
			for (int i=0; i<objListSize; i++){
			    // inverse the results list
			    Persistable obj = (Persistable) objList.get(i);
			    // getObjectNumber gives "" for types other than WTPart, WTDocument and
			    // EPMDocument, so those infos carry an empty number.
			    result[objListSize-i-1] = new IXBObjectInfo(
				    IxbHndHelper.getObjectIdImage(obj),
				    navigator.getTopLevelObjectLocalizedImage(obj),
				    getObjectNumber(obj)
			    );
			}	
			return result;
		} catch (WTException exc) {
			LogHelper.devExc(exc, "findNavigatorTopObjectsBySearchSpec navId="+navigatorId+'.');
		}
		return null;
	}

    // Returns true unconditionally; no configuration is checked.
    @Override public boolean checkUserConfigSpecExists() throws WTException {
        boolean result=true;
        return result;
    }
    // Applies the same working-copy substitution and personal-cabinet filtering as
    // findNavigatorTopObjectsBySearchSpec, but searches the default container and sets no session
    // locale. It returns the Persistables themselves in the order found, without reversing them. A
    // WTException yields null.
    @Deprecated
    @Override public Vector<Persistable> findTopObjects(String navigatorId, String[] searchInfo) throws WTException{
        devLog("findTopObjects started navId="+navigatorId);   
        try {
            final GeneralNavigator navigator = (GeneralNavigator) ObjectSetHelper.newObjectSetGenerator(navigatorId);
            Enumeration     objects  = navigator.findTopLevelObject(searchInfo);

            Vector result = new Vector();
            while (objects.hasMoreElements()) {
                Persistable obj = (Persistable )objects.nextElement();
                if ((obj instanceof Workable) && 
                    WorkInProgressHelper.isWorkingCopy((Workable) obj)) {
                    devLog("  "+obj+" is isWorkingCopy; substitute it by its predecessor ");
                    obj = VersionControlHelper.service.predecessorOf((Workable) obj);
                }
                
                // skip objects in personal cabinets
                if (obj instanceof CabinetBased) {
                    if (FolderHelper.inPersonalCabinet((CabinetBased)obj)) {
                        devLog(obj+" is in personal cabinet; skip this object");
                        continue;
                    }
                }
                
                // Vector.contains uses equals, so an object reached twice, for example once
                // directly and once through its working copy, appears once.
                if (!result.contains(obj)) result.addElement(obj);
            }
            return result;
            
        } catch (WTException exc) {
            LogHelper.devExc(exc, "findTopObjects navId="+navigatorId+'.');
        }
        return null;    
    }


    // Forwards to the array-based doExportImpl with the classic container, no client file name and
    // a null DTD. A null DTD lets doExportImpl compute the DTD string itself.
    @Deprecated
    @Override public IXBExpImpStatus doExport(boolean       previewOnly,
                                              String[]      generatorParams,
                                              String[]      generatorIds,
                                              String[]      filtersIds,
                                              String[]      filtersParams,
                                              IXBStreamer   policyFile,
                                              String        guiId,
                                              boolean       detailedLog, 
                                              IXBStreamer   ruleFile,
                                              String        actionForEveryExportedObject
                                              ) throws WTException{
	return doExportImpl(getClassicRef(), previewOnly, generatorParams, generatorIds, filtersIds, filtersParams, 
		policyFile, detailedLog, ruleFile, actionForEveryExportedObject, 
		null, guiId, null);
    }

    // Same forwarding as the deprecated overload, but with the caller's container and client file
    // name. The client file name later becomes the checkout workspace name.
    @Override public IXBExpImpStatus doExport(WTContainerRef ref,
					      boolean       previewOnly,
					      String[]      generatorParams,
					      String[]      generatorIds,
					      String[]      filtersIds,
					      String[]      filtersParams,
					      IXBStreamer   policyFile,
					      String        guiId,
					      boolean       detailedLog, 
					      IXBStreamer   ruleFile,
					      String        actionForEveryExportedObject,
					      String        clientFileName
					      ) throws WTException{
	return doExportImpl(ref, previewOnly, generatorParams, generatorIds, filtersIds, filtersParams, 
		policyFile, detailedLog, ruleFile, actionForEveryExportedObject, 
		clientFileName, guiId, null);
    }


    // The format argument is forwarded as the DTD. No GUI id, action, rule file or client file
    // name is supplied.
    @Deprecated
    @Override public IXBExpImpStatus doExport(boolean       previewOnly,
                                              String[]      generatorParams,
                                              String[]      generatorIds,
                                              String[]      filtersIds,
                                              String[]      filtersParams,
                                              IXBStreamer   policyFile,
                                              boolean       detailedLog, 
                                              String        format
                                              ) throws WTException{
        return doExportImpl(getClassicRef(), previewOnly, generatorParams, generatorIds, filtersIds, filtersParams, policyFile, detailedLog, null, null,null, null, format);
    }

    // Client-side export without conflict resolutions.
    @Override public IXBExpImpStatus doExport(ObjectExportParameters exportParam) throws WTException {
        return doExport(exportParam, false);
    }


    // Client-side export with conflict resolutions.
    @Override public IXBExpImpStatus doExport(ObjectExportParameters exportParam, ConflictResolution[] resolutions) throws WTException{
	return doExport(exportParam, resolutions, false);
    }
    
    // setConflictResolutions rejects contradictory entries before the export starts. The finally
    // block clears the RESOLUTIONS_STORE entry of the method context whether the export returns or
    // throws, so resolutions from one call do not remain in that method context for later calls.
    @Override public IXBExpImpStatus doExport(ObjectExportParameters exportParam, ConflictResolution[] resolutions, boolean isServerSide) throws WTException{
	try {
	    setConflictResolutions(resolutions);
	    return doExport(exportParam, isServerSide);
	}
	finally {
	    removeConflictResolutions();
	}  	
    }

    // Streamer types are checked before any work starts, so a wrong streamer class fails fast with
    // a localized message. The ProfilePoint in try-with-resources closes its profiling activity
    // however the method exits.
    @Override public IXBExpImpStatus doExport(ObjectExportParameters exportParam, boolean isServerSide) throws WTException {
	try (ProfilePoint t1=ProfilePoint.profileActivity("ProfActivity_StandardIXBService_doExport")) {
	    validateParametersForExpImp(exportParam, isServerSide);
	    IXBExpImpStatus result;
	    // The jar-in-jar flag on the parameters decides the packaging. Only the jar-of-jars path
	    // writes the manifest marker that doImport later looks for.
	    if (exportParam.isJarInJarFlag()) {
		result = doExportImplJarOfJars(exportParam, isServerSide);
	    }
	    else {
		result = doExportImplSingleJar(exportParam, isServerSide);
	    }
	    return result;
	}
    }
    
   
    // Exports an explicit list of object id strings within the given container. It parses the
    // optional rule file, creates a handler, builds an Exporter, then either previews the objects
    // or exports them one by one and finalizes a jar. Expected failures set outcome false instead
    // of throwing, and the log environment is always finished.
    @Deprecated
    @Override public IXBExpImpStatus exportObjects(WTContainerRef          invoderContainer,
                                                   String[]               ids,
                                                   ObjectExportParameters expParams
                                                   ) throws WTException{

        final IXBExpImpStatus  result = new IXBExpImpStatus();   
        ApplicationExportHandlerTemplate handler  = null;
        boolean        ixbLogEnvironmentStarted_forExportObjects = false;

        try {
            // The rule file is parsed here into an IxbDocument, while doExportImpl hands the
            // exporter a File instead.
            IXBStreamer       ixbStreamer  = (IXBStreamer) expParams.getRuleFile();
            IxbDocument       ruleFile     = null;
            if (ixbStreamer!=null)
                ruleFile = IxbHelper.newIxbDocument(new FileInputStream(ixbStreamer.getFile()), false);
            handler = ApplicationHandlerFactory.getApplicationExportHandler(result, expParams);

            // A null GUI id turns GUI mode off. Otherwise the id is stored in WTContext so
            // sendProgressMessageToClient can route feedback.
            final String fullimage_guiid = expParams.getGuiId();
            if (fullimage_guiid == null) {
                handler.setIxbWithGUI(false);
            } else {
                handler.setIxbWithGUI(true);
                setExpImpClientGuiId (fullimage_guiid);
            }
            devLog("exportObjects - handler :"+handler);
            // The handler log level is 10 when a detailed log is requested and 50 otherwise;
            // doExportImpl and doImportImplSingleJar use the same pair.
            handler.setUserLogLevel(expParams.isDetailedLog()?10:50);
//Start LogEnvironment
            ixbLogEnvironmentStarted_forExportObjects = LogHelper.startIxbLogEnvironment(handler);
            // The exporter receives either the action name (no policy file) or the policy file
            // with a null action, never both.
            Exporter exporter = null;
            final IXBStreamer policyFile = (IXBStreamer) expParams.getPolicyFile();
            if (policyFile==null){
                exporter = IxbHelper.newExporter(handler,
                                                 invoderContainer,
                                                 IxbCommonHelper.STANDARD_DTD, 
                                                 ruleFile, 
                                                 null,
                                                 expParams.getActionName()
                                                 );
            }else{  
                exporter = IxbHelper.newExporter(handler,
                        invoderContainer,
                        IxbCommonHelper.STANDARD_DTD, 
                        ruleFile, 
                        policyFile.getFile(),
                        null
                        );
                
            }
            // Add selected object attr filter map into generator context.
            exporter.setSelectedObjContentFilterMap( expParams.getSelectedObjContentFilterMap() );	  
            // Support global content filter settings like PackageId
            exporter.setGlobleContentFilter( expParams.getGlobleContentFilter() );
            // If the case of export a workspace, set the workspace name from client jar file name into the general context 
	    String clientFileName = expParams.getClientFileName();
            // The workspace name is the file name without its last extension. "parts.jar" gives
            // "parts" and "a.b.jar" gives "a.b". A name like ".jar", whose dot is at index 0, or a
            // name with no dot is kept whole.
            if (clientFileName != null) {
                String workspaceName = null;
		int dotIndex = clientFileName.lastIndexOf('.');
		if (dotIndex > 0) {
		    workspaceName = clientFileName.substring(0, dotIndex);
		} else {
		    workspaceName = clientFileName;
		}
                exporter.generalContext.put("CHECKOUT_WORKSPACE_NAME",workspaceName);
                devLog("Jar file name (to be used as ch-out WS name) : "+workspaceName);
            }
            // Preview returns early. Each id is refreshed only to log its display identity,
            // followed by the id count. The result has no streamer and outcome true, and no
            // transaction or jar is created. The outer finally still closes the log environment.
            if (expParams.isPreviewOnly()){
                LogHelper.userLog("71");
                LogHelper.userLog("73","");
                for (String oid : ids) {
                    final ObjectIdentifier objId = ObjectIdentifier.newObjectIdentifier(oid);
                    final Persistable persObject = PersistenceHelper.manager.refresh(objId);
                    LogHelper.userLog("73", IxbHndHelper.getDisplayIdentityForIxb(persObject));
                }
                LogHelper.userLog("73","");
                LogHelper.userLog("72",Integer.toString(ids.length));
                result.setStreamer(null);
                result.setOutcome(true);
                return result;

            }
            // Unlike preview, the count logged here is the number of ids requested, not the number
            // actually exported.
            LogHelper.userLog("30");
            LogHelper.userLog("29",Integer.toString(ids.length));

            // The transaction is started only when the action is not "Export_NoAction". Commit and
            // rollback test the same condition, so they always pair with an actual start.
            Transaction trx = new Transaction();
            String action = expParams.getActionName();
            try {
                
                if (action == null || !action.equals("Export_NoAction")) {
                    trx.start();
                }
                for (String oid : ids) {
                    final ObjectIdentifier objId = ObjectIdentifier.newObjectIdentifier(oid);
                    final Persistable persObject = PersistenceHelper.manager.refresh(objId);
                    devLog("       exportObjects :"+IxbHndHelper.getDisplayIdentityForIxb(persObject));
                    exporter.doExport(persObject);
                }
                LogHelper.userLog("73", " ");
                if (action == null || !action.equals("Export_NoAction")) {
                    trx.commit();
                }
                // Setting trx to null marks success. The finally block rolls back only when trx is
                // still set, that is, when a refresh or doExport threw inside the loop.
                trx = null;
                devLog("exportObjects part 1 finished");

            } finally {
                if (trx != null) {
                    if (action == null || !action.equals("Export_NoAction")) {
                        trx.rollback();
                    }
                    trx = null;
                }
            }

            LogHelper.userLog("31");
            // The jar is finalized and offered to the client only when at least one object was
            // exported. Otherwise the streamer stays null and the user is told no jar was created.
            if (exporter.getTotalExportedObjects() > 0) {
            	exporter.finalizeExport(true);
            	handler.getJarWriter().finalizeJar();
            	result.setStreamer(new IXBStreamer(
            		handler.getJarFile(),
            		"stream_to_client"));
            } else {
                result.setStreamer(null);
                LogHelper.userLog("jar_not_created");
            }
	    
	    result.setOutcome(true);
	    devLog("doExportImpl finished");
	    // Reached only after a successful export; the failure path relies on devExcFinalize, which
	    // receives the handler.
	    handler.finalizeExport(result.getOutcome());

        }catch (IOException | WTPropertyVetoException | WTException exc){
            devLog("exportObjects finished with exception");
            LogHelper.devExcFinalize(exc,"doExport", handler);
            try{
                result.setStreamer(null);
                result.setOutcome(false);
            }catch (WTPropertyVetoException dmy){
                throw new WTException(dmy);
            }
           
        }finally{
            logGC("exportObjects FINISH ");
//finish LogEnvironment
            LogHelper.finishIxbLogEnvironment(ixbLogEnvironmentStarted_forExportObjects);
            
        }
            
        return result;

    }    
    
    // Asks ActorHelper to log skipped actors, as the export-actor overload does.
    @Override  public Vector getListOfImportActors(Locale locale) throws WTException {
        return ActorHelper.getListOfImportActors(true, locale);    
    }   
    
    @Override public Vector getListOfImportActors(boolean logSkippedActors,  Locale locale) throws WTException{
        return ActorHelper.getListOfImportActors(logSkippedActors,locale);    
    }

    // Forwards to the overload that also takes allowRepair, passing null, which in turn uses the
    // classic container.
    @Deprecated
    @Override public IXBExpImpStatus doImport(
                                        IXBStreamer rule_file,
                                        IXBStreamer input_file,
                                        boolean     override,
                                        String      fullimage_guiid,
                                        boolean     preview_only, 
                                        boolean     detailed_log, 
                                        String      action_for_every_imported_object,
                                        IXBStreamer policyFile,
                                        Locale locale
                                       ) throws WTException{

        return doImport(rule_file, input_file, override, fullimage_guiid, preview_only,
                        detailed_log, action_for_every_imported_object, policyFile, locale, null);
    }

    /**	
     * doImport with container reference object.
     */
    @Override public IXBExpImpStatus doImport(WTContainerRef ref,
					      IXBStreamer rule_file,
					      IXBStreamer input_file,
					      boolean     override,
					      String      fullimage_guiid,
					      boolean     preview_only, 
					      boolean     detailed_log, 
					      String      action_for_every_imported_object,
					      IXBStreamer policyFile,
					      Locale      locale
					      ) throws WTException{

	// Maps the legacy arguments onto doImportImpl with no container mapping file, no allowRepair
	// and no explicit format, so the DTD is computed. This path runs a single-jar client-side
	// import without streamer validation or jar-of-jars detection.
	return doImportImpl(ref, rule_file, input_file, override, preview_only,
		detailed_log, action_for_every_imported_object, policyFile, null, null, fullimage_guiid, null, locale);
    }


    // Forwards with allowRepair set to null.
    @Deprecated
    @Override public IXBExpImpStatus doImport(IXBStreamer rule_file,
                                            IXBStreamer input_file,
                                              boolean     override,
                                              boolean     preview_only, 
                                              boolean     detailed_log, 
                                              String      action_for_every_imported_object,
                                              String      format
                                              ) throws WTException{
        return doImport(rule_file, input_file, override, preview_only, detailed_log, action_for_every_imported_object, format, null);
    }


    // Uses the classic container. The format becomes the DTD, and no policy file, GUI id or locale
    // is passed.
    @Deprecated
    @Override
    public IXBExpImpStatus doImport(IXBStreamer rule_file,
            IXBStreamer input_file, boolean override,
            boolean preview_only, boolean detailed_log,
            String action_for_every_imported_object, String format, Boolean
            allowRepair) throws WTException {
	return doImportImpl(getClassicRef(), rule_file, input_file, override,
		preview_only, detailed_log, action_for_every_imported_object, null, null, allowRepair, null, format, null);
    }

    // Uses the classic container and keeps the GUI id, policy file and locale; format is left
    // null, so the DTD is computed.
    @Deprecated
    @Override
    public IXBExpImpStatus doImport(IXBStreamer rule_file,
            IXBStreamer input_file, boolean override, String fullimage_guiid,
            boolean preview_only, boolean detailed_log,
            String action_for_every_imported_object, IXBStreamer policyFile,
            Locale locale, Boolean allowRepair) throws WTException {
	return doImportImpl(getClassicRef(), rule_file, input_file, override,
		preview_only, detailed_log, action_for_every_imported_object, policyFile, null, allowRepair, fullimage_guiid, null, locale);
    }

    /**
     * doImport with containerMappingFile param.
     */
    @Override
    public IXBExpImpStatus doImport(WTContainerRef ref, IXBStreamer rule_file,
	    IXBStreamer input_file, boolean override, String fullimage_guiid,
	    boolean preview_only, boolean detailed_log,
	    String action_for_every_imported_object, IXBStreamer policyFile,
	    IXBStreamer containerMappingFile, Locale locale)
	    throws WTException {
	// Forwards with allowRepair set to null.
	return doImport(ref, rule_file, input_file, override, fullimage_guiid,
		preview_only, detailed_log, action_for_every_imported_object,
		policyFile, containerMappingFile, locale, null);
    }

    /**
     * doImport with containerMappingFile and allowRepair params.
     */
    @Override
    public IXBExpImpStatus doImport(WTContainerRef ref, IXBStreamer rule_file,
	    IXBStreamer input_file, boolean override, String fullimage_guiid,
	    boolean preview_only, boolean detailed_log,
	    String action_for_every_imported_object, IXBStreamer policyFile,
	    IXBStreamer containerMappingFile, Locale locale,
	    Boolean allowRepair) throws WTException {
	// Like the other streamer-based overloads, this goes straight to doImportImplSingleJar through
	// doImportImpl. It skips validateParametersForExpImp and the jar-of-jars check that
	// doImport(ObjectImportParameters, boolean) performs.
	return doImportImpl(ref, rule_file, input_file, override, preview_only,
		detailed_log, action_for_every_imported_object, policyFile,
		containerMappingFile, allowRepair, fullimage_guiid, null, locale);
    }


    // Client-side import without conflict resolutions.
    @Override  public IXBExpImpStatus doImport(ObjectImportParameters importParam) throws WTException{
        return doImport(importParam, false);
    }    

    // Client-side import with conflict resolutions.
    @Override public IXBExpImpStatus doImport(ObjectImportParameters importParam, ConflictResolution[] resolutions) throws WTException {
	return doImport(importParam, resolutions, false);
    }

    // Conflict resolutions are installed before the import and cleared in finally, the same
    // pairing as the export overload.
    @Override public IXBExpImpStatus doImport(ObjectImportParameters importParam, ConflictResolution[] resolutions, boolean isServerSide ) throws WTException {
	try {
	    setConflictResolutions(resolutions);
	    return doImport(importParam, isServerSide);
	}
	finally {
	    removeConflictResolutions();
	}  	
    }

    // Decides between jar-of-jars and single-jar import. When no repository is supplied, the data
    // file is opened as a jar repository just to read the first manifest line. A repository that
    // cannot be opened is reported as an invalid import file. The repository is closed afterwards
    // and close errors are swallowed. When a repository is supplied, the jar-of-jars check is
    // skipped and the single-jar path is used.
    @Override public IXBExpImpStatus doImport(ObjectImportParameters importParam, boolean isServerSide) throws WTException {
	try (ProfilePoint t1 = ProfilePoint.profileActivity("ProfActivity_StandardIXBService_doImport2")) {
	    validateParametersForExpImp(importParam,isServerSide);
	    
	    IXBCommonStreamer ixbStreamer = null;
	    File actualJarFile = null;
	    boolean isJarInJar = false;
	    // Only file-based imports are inspected. With a repository already given, isJarInJar stays
	    // false.
	    if (importParam.getRepository() == null) {
		ixbStreamer = importParam.getDataFile();
		actualJarFile = ixbStreamer.getFile();
		IxbReadRepository jarRepository;
		try {
		    // The IOException text goes only to the error log. The caller sees the localized
		    // INVALID_IMPORT_FILE message with no cause chained.
		    jarRepository = IxbHndHelper.getIxbJarRepositoryReaderInstance(actualJarFile.getAbsolutePath());
		} catch (IOException e) {
		    LOGGER.error("Error while getting IxbJarRepositoryReaderInstance - "+e.getLocalizedMessage());
		    throw new WTException(ixbResource.class.getName(), "INVALID_IMPORT_FILE", null);
		}
		try {
		    // The manifest is looked for under METADATA/ first, then at the jar root for older
		    // exports. doExportImplJarOfJars adds its manifest at the root.
		    InputStream jarIs = jarRepository.getStreamByName("METADATA/" + IxbCommonHelper.JAR_MANIFEST_NAME);
		    if (jarIs == null) {
			//this is for backward compatibility. older exports, jar manifest was under root
			jarIs = jarRepository.getStreamByName(IxbCommonHelper.JAR_MANIFEST_NAME);
		    }
		    if (jarIs != null) {
			try (BufferedReader readerManifest = new BufferedReader(new InputStreamReader(jarIs, "UTF-8"))) {
			    String jarInJarTag = null;
			    jarInJarTag = readerManifest.readLine();
			    // writeConstantAttributes writes the jar-of-jars marker as the first manifest
			    // line, which is why only one line is read here.
			    if (IxbCommonHelper.JAR_OF_JAR_TRUE.equals(jarInJarTag)) {
				isJarInJar = true;
			    }
			}
		    }
		} catch (IOException e) {
		    throw new WTException(e);
		} finally {
		    try {
			if (jarRepository != null) {
			    jarRepository.closeRepository();
			}
		    } catch (WTException trsc) {
			// a failure to close the repository is ignored
		    }
		}
	    }
	    // The single-jar path then reopens the data file through its own importer.
	    IXBExpImpStatus result = null;
	    if (isJarInJar) {
		result = doImportImplJarOfJars(importParam, isServerSide);
	    }
	    else {
		result = doImportImplSingleJar(importParam, isServerSide);
	    }
            return result;
	}
    }

    // Returns IxbHndHelper's id image for the object.
    @Deprecated
    @Override public String getObjectId(Persistable object) throws WTException {
        return IxbHndHelper.getObjectIdImage(object);
    }


    // Unlike getGeneratorList, this drops no duplicates, stores no session locale, and lets a
    // WTException propagate instead of returning null.
    @SuppressWarnings({ "unchecked" })
    @Deprecated
    @Override public Vector getAllAvaiableGenerators(Locale locale) throws WTException{
        Vector result = new Vector();
        final List ids = ObjectSetHelper.getListOfObjectSetGenerators(false);
        for (Iterator it=ids.iterator(); it.hasNext();) {
            final String id = (String) it.next();
            final ObjectSetGenerator generator = ObjectSetHelper.newObjectSetGenerator(id);
            result.addElement(IXBHandlerDescription.newGeneratorDesc(
                    generator.getId(),
                    generator.getLocalizedName(locale),
                    generator.getAppletClassName(),
                    locale
                    )
                );
        }        
        return result;
    }
    
    // Unlike getFilterList, exceptions propagate; each filter id yields one description in helper
    // order.
    @SuppressWarnings({ "unchecked" })
    @Deprecated 
    @Override public Vector<IXBHandlerDescription> getAllAvaiableFilters(Locale locale) throws WTException{
        final Vector result = new Vector();
        final List ids = ObjectSetHelper.getListOfObjectSetFilters(false);
        for (Iterator it=ids.iterator(); it.hasNext();) {
            final String id = (String) it.next();
            final ObjectSetFilter filter = ObjectSetHelper.newObjectSetFilter(id);
            result.addElement(IXBHandlerDescription.newFilterDesc(
                    filter.getId(),
                    filter.getLocalizedName(locale),
                    filter.getAppletClassName(),
                    locale
                    )
                );
        }                
        return result;    
    }  
    
    // On the server side the outer jar's location comes from the export parameters. On the client
    // side it is a fresh unique temp file. A WTException or IOException is logged at debug level
    // and yields null.
    private File getJarOfJarFile(ObjectExportParameters expParams, boolean isServerSide) {
    	File jarInJarFile = null;
    	try {
    	    if (isServerSide) {
    		jarInJarFile = IxbHelper.getJarFileFromExportParams(expParams);
    	    }
    	    else {
    		jarInJarFile = getUniqueFileNameToSave();
    	    }
    	    
    	} catch (WTException exc) {
    	    devLog("getJarOfJarFile Exception:" + exc.toString());
    	} catch (IOException e) {
    	    devLog("getJarOfJarFile Exception:" + e.toString());
    	}
	return jarInJarFile;
        }
    
    // Exports each generator separately into its own inner jar and packs the inner jars, plus a
    // manifest, into one outer jar. Any failure resets the count, the streamer and the outcome and
    // finalizes the writer. The finally block deletes leftover inner and outer files, the manifest
    // temp file, and, on the client side, the policy and rule files.
    @SuppressWarnings({ "unchecked" })
    private IXBExpImpStatus doExportImplJarOfJars(ObjectExportParameters exportParam, boolean isServerSide) throws WTException {
	try (ProfilePoint t1 = ProfilePoint.profileAction("ProfAction_StandardIXBService_doExportImplJarOfJars")) {
	    devLog("doExportImplJarOfJars( ObjectExportParameters exportParam ) started");
	    ApplicationExportHandlerTemplate handler  = null;	
	    IXBJarWriter jw = null;

	    boolean ixbLogEnvironmentStarted_forExportObjects = false;

	    // A single one-element array is reused for every generator and installed into exportParam
	    // each time. After the loop, exportParam's generator list holds only the last generator.
	    ObjectSetGeneratorInfo[] singleGenList = new ObjectSetGeneratorInfo[1];
	    ObjectSetGeneratorInfo[] generators = exportParam.getGenerators();

	    IXBExpImpStatus result = new IXBExpImpStatus();
	    int totalExportedObjects = 0;
	    int genListSize = 0;
	    // With a collection export no generators are looped. jarInEntriesCreated stays false, the
	    // empty outer jar is deleted and the result has no streamer.
	    if (!exportParam.useCollection()) {
		genListSize = generators.length;
	    }
	    File jarInJarFile = null;
	    boolean jarInEntriesCreated = false;
	    File metadatFile = null;
	    try {
		jarInJarFile = getJarOfJarFile(exportParam, isServerSide);
		jw= IxbHndHelper.getIXBJarWriterInstance(jarInJarFile);
		for (int i=0; i<genListSize ; i++) {

		    // Each generator gets its own handler, so every inner export writes its own jar file.
		    singleGenList[0] = generators[i];

		    exportParam.setGenerators(singleGenList);

		    if (isServerSide) {
			handler = ApplicationHandlerFactory.getApplicationExportHandler(exportParam);

		    } else {
			handler = ApplicationHandlerFactory.getApplicationExportHandler(result, exportParam);
		    }

		    // The log environment is started once, with the first handler, and finished once in
		    // the outer finally.
		    if (!ixbLogEnvironmentStarted_forExportObjects) {
			// Start LogEnvironment
			ixbLogEnvironmentStarted_forExportObjects = LogHelper.startIxbLogEnvironment(handler);
		    }
		    
		    // Each inner export's messages are added to the combined result, and its outcome
		    // overwrites the combined one.
		    IXBExpImpStatus exportResult = doExportImpl(exportParam, handler);
		    result.addMessages(exportResult.getMessages());
		    result.setOutcome(exportResult.getOutcome());
		    // A failed inner export throws a bare WTException. The outer catch turns it into a
		    // failed result, and the outer finally then deletes the outer jar because the outcome
		    // is false.
		    if (exportResult.getOutcome() == false) {
			LogHelper.userLog("jar_not_created");
			throw new WTException();
		    }
		    
		    // Generators that export no objects add no entry. The object count sums over the
		    // generators that did export something, for example 3 plus 5 gives 8.
		    if (exportResult.getObjectCount() > 0) {
			totalExportedObjects = totalExportedObjects + exportResult.getObjectCount();
			result.setObjectCount(totalExportedObjects);
		       if (!exportParam.isPreviewOnly()) {
			    
			    File jarFileEntry = handler.getJarFile();
			    StringBuilder jarInJarEntryName = new StringBuilder();
			    jarInJarEntryName.append("TAG-");
			    
			    // The entry name is built from the generator parameter: colons become dashes and
			    // only the text after the last dot is kept. For example, "x.y.Part:12" becomes
			    // "x.y.Part-12", then "Part-12", giving the entry "TAG-Part-12.jar".
			    String taskGenName = (singleGenList[0].getGeneratorParam());
			    taskGenName = taskGenName.replace(":", "-");
			    taskGenName = taskGenName.substring(taskGenName.lastIndexOf('.') + 1);
			    
			    jarInJarEntryName.append(taskGenName);
			    jarInJarEntryName.append(".jar");
			    FileInputStream tmpFis = null;
			    try {
				tmpFis = new FileInputStream(jarFileEntry);
				jw.addEntry(tmpFis, jarInJarEntryName.toString());
			    }
			    catch (IOException e) {
				LogHelper.devExcFinalize(e, "doExport", handler);
				throw e;
			    }
			    finally{
				if(tmpFis!= null)
				tmpFis.close();
				// Whether or not the copy succeeded, the inner stream is closed, the handler is
				// finalized and the inner jar file is deleted, since its bytes now live in the
				// outer jar.
				handler.finalizeExport(result.getOutcome());
				jarFileEntry.delete();
			    }
			    // Clearing the handler keeps the outer finally from finalizing it a second time.
			    handler =  null;
			    jarInEntriesCreated = true;
		    }
		    }
		    }
                // The manifest goes to a temp file named after the current milliseconds. Its first
                // line is the jar-of-jars marker that doImport checks before choosing
                // doImportImplJarOfJars.
                if (jarInEntriesCreated) {
                        // add common attributes as metadata
			metadatFile = new File(IxbHelper.IXB_TEMPDIR_PATH, Long.toString(System.currentTimeMillis()).concat(".manifest"));
			FileOutputStream metadataFos = new FileOutputStream(metadatFile);
			BufferedWriter bufferedWriterManifest = new BufferedWriter(new OutputStreamWriter(metadataFos, "UTF-8"));
			try {
			    writeConstantAttributes(bufferedWriterManifest, true);
			}
			finally {
			    if (bufferedWriterManifest != null) {
				bufferedWriterManifest.close();
			    }
			}
                         try (FileInputStream is = new FileInputStream(metadatFile);) {
			    jw.addEntry(is, IxbCommonHelper.JAR_MANIFEST_NAME);
			    jw.finalizeJar();
                        }
			LogHelper.userLog("31");
			result.setStreamer( isServerSide?new IXBSvrStreamer(jarInJarFile):new IXBStreamer(jarInJarFile,"stream_to_client") );
                } else {
			 // With no inner entries the writer is still finalized, then the empty outer file is
			 // removed.
			 jw.finalizeJar();
			 jarInJarFile.delete();
			 LogHelper.userLog("jar_not_created");
		}
	    } catch (Exception exc){
		devLog("doExportImpl finished with exception");
		try{
		    result.setObjectCount(0);
		    result.setStreamer(null);
		    result.setOutcome(false);
		    if (jw != null) jw.finalizeJar();
		}catch (WTPropertyVetoException dmy){
		    throw new WTException(dmy);
		} catch (IOException e) {
		    throw new WTException(e);
		}
	    }
	    finally {
		// A handler is still set here only when the last iteration did not reach the entry-adding
		// code (no objects, preview, or failure). It is finalized and its jar file deleted.
		if(handler != null) {
		    handler.finalizeExport(result.getOutcome());
		    handler.getJarFile().delete();
		}
		// On success the outer jar is kept because the result's streamer points to it.
		if(!result.getOutcome() && jarInJarFile != null) {
		    jarInJarFile.delete();
		}
		if (metadatFile != null) {
		    metadatFile.delete();
		}
		// The policy and rule files are deleted only for client-side calls; on the server side the
		// caller keeps ownership of them.
		if (!isServerSide) {
		    IXBCommonStreamer policyFile = exportParam.getPolicyFile();
		    if (null != policyFile) {
			IxbHndHelper.deleteIXBTempFile(policyFile.getFile());
		    }
		    IXBCommonStreamer ruleFile = exportParam.getRuleFile();
		    if (null != ruleFile) {
			IxbHndHelper.deleteIXBTempFile(ruleFile.getFile());
		    }
		}
		//finish LogEnvironment
		LogHelper.finishIxbLogEnvironment(ixbLogEnvironmentStarted_forExportObjects);
	    }
	    return result;
            }
        }
    // Creates one handler and lets doExportImpl do the work. If objects were exported, the
    // result's streamer points at the output. The server side gets an IXBSvrStreamer over all
    // handler outputs and the client side an IXBStreamer over the single output file. Handler
    // messages are appended, and the finally block removes the failed jar and client-side temp
    // files.
    private IXBExpImpStatus doExportImplSingleJar(ObjectExportParameters exportParam, boolean isServerSide) throws WTException {
	try (ProfilePoint t1 = ProfilePoint.profileAction("ProfAction_StandardIXBService_doExportImplSingleJar")) {
            devLog("doExportImpl( ObjectExportParameters exportParam ) started");

            IXBExpImpStatus result = new IXBExpImpStatus();   
            ApplicationExportHandlerTemplate handler  = null;
            boolean        ixbLogEnvironmentStarted_forExportObjects = false;
   
            try {
                // The client-side factory also receives a status object; the server-side one takes
                // the parameters alone.
                if (isServerSide) {
                    handler = ApplicationHandlerFactory.getApplicationExportHandler(exportParam);
                } else {
                	handler = ApplicationHandlerFactory.getApplicationExportHandler(result, exportParam);
                }
                ixbLogEnvironmentStarted_forExportObjects = LogHelper.startIxbLogEnvironment(handler);

                result = doExportImpl(exportParam, handler);
		// With zero objects no streamer is set, so the caller gets nothing to download.
		if (result.getObjectCount() > 0) {
                    LogHelper.userLog("31");
                    File outputFile = handler.getOutput();
                    // if server side, return list of outputs. otherwise return one file
                    result.setStreamer( isServerSide?new IXBSvrStreamer(handler.getOutputs()):new IXBStreamer(outputFile,"stream_to_client") );
                } else {
		    LogHelper.userLog("jar_not_created");
		}

                // Messages the handler collected in its own status are appended to those of
                // doExportImpl.
                IXBExpImpStatus subImportResult = handler.getIXBExpImpStatus();
		if (subImportResult != null) {
                    result.addMessages(subImportResult.getMessages());
		}
            } catch (Exception exc){
                devLog("doExportImpl finished with exception");
                try{
                    result.setStreamer(null);
                    result.setOutcome(false);
                }catch (WTPropertyVetoException dmy){
                    throw new WTException(dmy);
                }
            }
            finally {
                // The handler's jar is deleted only when the outcome is false; on success the
                // streamer still needs it.
                if (handler != null && !result.getOutcome() && handler.getJarFile() != null) {
                    handler.getJarFile().delete();
                }
                // Client-side rule and policy files are temp files and are removed whatever the
                // outcome.
                if (!isServerSide) {
                    IXBCommonStreamer policyFile = exportParam.getPolicyFile();
                    if ( null != policyFile ) {
                        IxbHndHelper.deleteIXBTempFile( policyFile.getFile() );
                    }
		    IXBCommonStreamer ruleFile = exportParam.getRuleFile();
		    if ( null != ruleFile ) {
			IxbHndHelper.deleteIXBTempFile( ruleFile.getFile() );
		    }
                }
		//finish LogEnvironment
		LogHelper.finishIxbLogEnvironment(ixbLogEnvironmentStarted_forExportObjects);
	    }
	    return result;
	}
    }

    /**
     * Performs export of all objects associated with passed export parameters.
     * 
     * @param exportParam			object containing all parameters of export
     * @param handlerTemplate			instance of ApplicationExportHandler created to 
     * 						handle the export of objects
     * @return IXBExpImpStatus
     * 	      containing collection of error messages and success result of export
     * 
     */
    private IXBExpImpStatus doExportImpl(ObjectExportParameters exportParam, ApplicationExportHandlerTemplate handlerTemplate) throws WTException {
	
	// Configures the handler and a new Exporter from the parameters, then either previews or
	// exports inside a transaction and finalizes the jar. Failures become a result with outcome
	// false and a failure message; only a veto while recording that failure is thrown.
	try (ProfilePoint t1 = ProfilePoint.profileAction("ProfAction_StandardIxbService_doExportImpl")) {
	    IXBExpImpStatus  result = new IXBExpImpStatus();
	    ApplicationExportHandlerTemplate handler = null;
	    File verificationDataFile = null;
	    try {
		handler = handlerTemplate;

		// A null or empty GUI id means no GUI. Only a non-empty id is stored for progress
		// feedback.
		if (!(exportParam.getGuiId() == null || exportParam.getGuiId().equals(""))) {
		    handler.setIxbWithGUI(true);
		    setExpImpClientGuiId(exportParam.getGuiId());
		} else {
		    handler.setIxbWithGUI(false);
		}

		devLog("doExportImpl - handler :" + handler);
		handler.setUserLogLevel(exportParam.isDetailedLog() ? 10
			: 50);

		// set DTD into export param if it's null
		if (exportParam.getDtd() == null || exportParam.getDtd().trim().equals("")) {
		    exportParam.setDtd(IxbCommonHelper.STANDARD_DTD);
		}

		// Start Exporter
		Exporter exporter = null;
		// As in exportObjects, the action name is passed only when there is no policy file. The
		// rule file is passed as a File or null.
		if (exportParam.getPolicyFile() == null) {

		    exporter = IxbHelper.newExporter(handler,
			    exportParam.getContainer(), exportParam.getDtd(),
			    exportParam.getRuleFile() == null ? null
				    : exportParam.getRuleFile().getFile(), null,
			    exportParam.getActionName());
		} else {
			exporter = IxbHelper.newExporter(handler,
				exportParam.getContainer(), exportParam.getDtd(),
				exportParam.getRuleFile() == null ? null : exportParam
					.getRuleFile().getFile(),
				exportParam.getPolicyFile().getFile(), null);
		}

		// When the parameters carry no context data, the exporter's own is used. Either way, the
		// COLLABORATION_AWARE federation context set below changes that object in place.
		ExportContextData exportContextData = exportParam
			.getContextData();
		if (null == exportContextData) {
		    exportContextData = exporter.getContextData();
		}
		
		handler.setTargetVersion(exportContextData.getTargetVersion());
		handler.setIXApplicationContext(exportContextData
			.getIXApplicationContext());
		handler.setSaveMsgToResultVector(exportContextData
			.isLogMessagesToResult());
		// The context data is handed back to the exporter only after the federation context is
		// set, so the exporter sees the updated object.
		exportContextData
			.setFederationContext(FederationContextType.COLLABORATION_AWARE);
		exporter.setContextData(exportContextData);
		// Common attributes are exported only for WNC_FORMAT.
		exporter.setExportCommonAttributes((exportParam.getFormatType() == ExportImportFormatType.WNC_FORMAT));

		final IxbHandlersManager hndManager;
		// If the custom parameters contain DELTA_OBJECTS, the handler manager registered under
		// "OBJECT_REFERENCE" is used. Otherwise the one registered under the format type's name is
		// used.
		if (exporter.getContextData().getCustomParams() != null
			&& exporter.getContextData().getCustomParams()
				.get("DELTA_OBJECTS") != null) {
		    // set handler manager to object reference in case of delta
		    hndManager = (IxbHandlersManager) DefaultServiceProvider.getService(
			    IxbHandlersManager.class,
			    "OBJECT_REFERENCE",
			    new Object());
		} else {
		    hndManager = (IxbHandlersManager) DefaultServiceProvider.getService(
			    IxbHandlersManager.class, exportContextData
				    .getFormatType().toString(), new Object());
		}
		// The manager and the exporter are linked in both directions, so handlers can reach the
		// exporter and the exporter uses this manager.
		hndManager.setExpImporter(exporter);
		exporter.ixbHandlersManager = hndManager;

                // Add selected object attr filter map into generator context.
                exporter.setSelectedObjContentFilterMap(exportParam
                	.getSelectedObjContentFilterMap());
                // Support global content filter settings like PackageId
                exporter.setGlobleContentFilter(exportParam
                	.getGlobleContentFilter());

                // A null delta manager skips the commitRegistration step after export.
                exporter.setDeltaManager(exportParam.getDeltaManager());
                
                // High fidelity makes the exporter record additional iteration info; every other
                // fidelity leaves that setting alone.
                IXFidelity fidelity = exporter.getContextData().getIXFidelity();
                if(IXFidelity.HIGH.equals(fidelity)) {
                    exporter.setUseAdditionalIterationInfo(true);
                }

		// If the case of export a workspace, set the
		// workspace name from client jar file name into the general
		// context
		String clientFileName = exportParam.getClientFileName();
		// Same workspace-name rule as exportObjects: the last extension is stripped unless the
		// only dot is at index 0.
		if (clientFileName != null) {
		    String workspaceName = null;
		    int dotIndex = clientFileName.lastIndexOf(".");
		    if (dotIndex > 0) {
			workspaceName = clientFileName.substring(0, dotIndex);
		    } else {
			workspaceName = exportParam.getClientFileName();
		    }
		    exporter.generalContext.put("CHECKOUT_WORKSPACE_NAME", workspaceName);
		    devLog("Jar file name (to be used as ch-out WS name) : "+workspaceName);
		}
		LogHelper.userLog("27");
		// Preview lists objects without a transaction or jar and returns outcome true with no
		// streamer. The object count stays at its default.
		if (exportParam.isPreviewOnly()) {
		    if (exportParam.useCollection()) {
			preview(exportParam, exporter);
		    } else {
			navigateAndPreview(exportParam, exporter);
		    }
		    result.setStreamer(null);
		    result.setOutcome(true);
		    return result;
		}

		LogHelper.userLog("30");

		// The transaction is labelled with a localized message from ixbResource.
		WTMessage tranWtMsg =
                        new WTMessage(ixbResource.class.getName(), "168", null);
		Transaction trx = new Transaction(tranWtMsg);
		ExportImportFormatType format = exportParam.getFormatType();
		try {

		    // Only CONTENT_ONLY disables content export. The flag is applied when the exporter is
		    // finalized.
		    boolean doExportContent = !format.equals(ExportImportFormatType.CONTENT_ONLY);

		    // The summary event context is added before the transaction starts and removed first
		    // in the finally block, whether or not the export succeeds.
		    IxbCommonHelper.addSummaryEventContext();

		    trx.start();

		    if (exportParam.useCollection()) {
			export(exportParam, exporter, doExportContent);
		    } else {
			navigateAndExport(exportParam, exporter, doExportContent);
		    }

		    // Shadow registration is committed before trx.commit, so it runs inside the same
		    // transaction.
		    if (exporter.getDeltaManager() != null) {
			    try (ProfilePoint t2 = ProfilePoint.profileAction("ProfAction_StandardIxbService_commitRegistration")) {
				exporter.getDeltaManager().getShadowManager()
					.commitRegistration();
			    }
			}

		    // Clearing trx marks success, so the finally block rolls back only when an exception
		    // skipped this line.
		    trx.commit();
		    trx = null;

		    // The verification report is written and added to the jar only after a successful
		    // commit. Its temp file is deleted in the finally block once the jar has its copy.
		    verificationDataFile = writeExpVerificationDataToFile(handler, "export_verification_report.data");

		} finally {
		    IxbCommonHelper.removeSummaryEventContext();
			// The jar writer is finalized before handler.finalizeExport. An IOException here is
			// logged and sets outcome false rather than being thrown.
			try {
			    if(handler != null && handler.getJarWriter() != null) {
				    try (ProfilePoint t3 = ProfilePoint.profileAction("ProfAction_StandardIXBService_WaitForJarWritingToFinish")) {
					handler.getJarWriter().finalizeJar();
				    }
			    }
			} catch (IOException e) {
			    result.setOutcome(false);
			    LOGGER.error("Error occurred while finalizeJar - "+e.getLocalizedMessage());
			}
		    
		    // The handler is finalized with true whether the export succeeded or not; a failed
		    // transaction is rolled back only after that.
		    handler.finalizeExport(true);
		    if(verificationDataFile != null) {
		    verificationDataFile.delete();
		    }
		    // Still set only when an exception skipped the success path.
		    if (trx != null) {
			trx.rollback();
			trx = null;
		    }
		}

		// The count depends on the format. CONTENT_ONLY counts files written into the jar, for
		// example 5 for three documents carrying 5 files. Other formats count exported objects.
		int exportCount = format.equals(ExportImportFormatType.CONTENT_ONLY)
			? handler.getJarWriter().getFileCountInJar()
			: exporter.getTotalExportedObjects();
		result.setObjectCount(exportCount);
		// A JAXB object is attached only when requested and present. With zero exported items the
		// jar file is deleted and the streamer cleared.
		if (exportCount > 0) {
		    if (exportParam.isExportAsJaxbObject()	&& handler.getJaxbObject() != null) {
			result.setJaxbObject(handler.getJaxbObject());
		    }
		} else {
		    result.setStreamer(null);
		    handler.getJarFile().delete();
		}
		result.setOutcome(true);
		devLog("doExportImpl finished");
	    } catch (Exception exc) {
		devLog("doExportImpl finished with exception");
		LogHelper.devExcFinalize(exc, "doExport", handler);
		try {
		    result.setFailureMessage(exc.getLocalizedMessage());
		    result.setStreamer(null);
		    result.setOutcome(false);
		} catch (WTPropertyVetoException dmy) {
		    throw new WTException(dmy);
		}
	    } finally {
			// Memory figures are logged whether the export succeeded or failed.
			logGC("doExportImpl FINISH ");
	    }
	    return result;
	}
    }
    
    // Writes three lines: the jar-of-jars marker (true or false), then the version attribute and
    // value from IxbHelper, then the standard DTD attribute. doImport reads the first line, and
    // checkDTDConflict splits the DTD line on '='.
    private void writeConstantAttributes(BufferedWriter bufferedWriterManifest, boolean isJarOfJars) throws IOException, WTException {
	if (isJarOfJars) {
	    bufferedWriterManifest.write(IxbCommonHelper.JAR_OF_JAR_TRUE);
	}
	else {
	    bufferedWriterManifest.write(IxbCommonHelper.JAR_OF_JAR_FALSE);
	}
	bufferedWriterManifest.newLine();
	bufferedWriterManifest.write(IxbCommonHelper.WINDCHILL_VERSION_ATTR_NAME + "=" + IxbHelper.getWindchillVersion());
	bufferedWriterManifest.newLine();
	bufferedWriterManifest.write(IxbCommonHelper.STANDARD_DTD_ATTR_NAME + "=" + IxbCommonHelper.STANDARD_DTD);
	bufferedWriterManifest.newLine();
    }

    // Builds ObjectExportParameters from legacy arrays and always runs the single-jar, client-side
    // path. This skips the streamer-type check that doExport(ObjectExportParameters, boolean)
    // performs. Validation is turned off.
    private IXBExpImpStatus doExportImpl(WTContainerRef          exportationContainer,
                                         boolean       preview_only,
                                         String[]              generatorParams,
                                         String[]              generatorIds,
                                         String[]              filtersIds,
                                         String[]              filtersParams,
                                         IXBStreamer    rule_file,
                                         boolean       detailed_log, 
                                         IXBStreamer   policyFile,
                                         String                actionForEveryExportedObject,
                                         String clientFileName,
                                         String        fullimageGuiid,
                                         String        DTD

                                         ) throws WTException {

        
       try{ 
           final ObjectExportParameters exportParam = new ObjectExportParameters();
           exportParam.setActionName(actionForEveryExportedObject);
           exportParam.setClientFileName(clientFileName);
           // A null container falls back to the classic container.
           exportParam.setContainer(exportationContainer == null? getClassicRef() : exportationContainer);
           exportParam.setDetailedLog(detailed_log);
           
           // A missing or empty DTD is replaced by calculateStringDTD(), not by the STANDARD_DTD
           // that doExportImpl uses for a blank DTD.
           if (DTD == null || DTD.isEmpty()) {
               exportParam.setDtd(IxbCommonHelper.calculateStringDTD());
           }
           else {
               exportParam.setDtd(DTD);
           }
           exportParam.setGuiId(fullimageGuiid);
           exportParam.setPolicyFile(policyFile);
           exportParam.setPreviewOnly(preview_only);
           exportParam.setRuleFile(rule_file);
           // A veto from any of these setters is rethrown as a WTException.
           exportParam.setValidation(false);
           
           
           // Parameter and id arrays must have matching lengths when both are given.
           // generatorParams may be null, in which case each generator gets a null parameter.
           if (generatorParams!=null) LogHelper.assertValue(generatorParams.length==generatorIds.length);
           if (filtersIds!=null) LogHelper.assertValue(filtersIds.length==filtersParams.length);
            
            // A null filtersIds gives an empty filter array, so filtersParams is not read. For
            // example, ids {"a","b"} with null params give two generator infos with null
            // parameters and no filters.
            final ObjectSetFilterInfo[]    filters = filtersIds==null?new ObjectSetFilterInfo[0]:new ObjectSetFilterInfo[filtersParams.length];
            final ObjectSetGeneratorInfo[] gens     = generatorIds==null?new ObjectSetGeneratorInfo[0]:new ObjectSetGeneratorInfo[generatorIds.length];

            for (int i=0;i<filters.length;i++)
                filters[i] = new ObjectSetFilterInfo(filtersIds[i],filtersParams[i]);
            
            for (int i=0;i<gens.length;i++)
                gens[i] = new ObjectSetGeneratorInfo(generatorIds[i], generatorParams==null?null:generatorParams[i]);

            exportParam.setFilters(filters);
            exportParam.setGenerators(gens);
            
            // isServerSide is false, so the result carries a client streamer and the rule and
            // policy files are deleted afterwards.
            return doExportImplSingleJar(exportParam, false);
        }catch (WTPropertyVetoException exc){
            throw new WTException(exc);
        }
        
    }

    // Copies a nested jar entry to tempPath/name and returns the new file. The caller opens and
    // closes the input stream.
    private File getJarInJarFile(InputStream jarInJarIS, String tempPath, String name)
	throws WTException {
	File jarInJarFile = new File(tempPath, name);
	try {
	    // The separator is appended so that a sibling directory sharing the prefix, such as "tmp2"
	    // next to "tmp", fails the check. A name like "../x.jar" resolves outside tempPath and is
	    // rejected before any file is written.
	    String basePath = new File(tempPath).getCanonicalPath() + File.separator;
	    if (!jarInJarFile.getCanonicalPath().startsWith(basePath)) {
		throw new WTException("Jar entry is outside of the target directory: " + name);
	    }
	} catch (IOException e) {
	    throw new WTException(e);
	}
	// A partly written file is left behind if the copy fails; the caller's finally and the final
	// directory delete remove it.
	try ( FileOutputStream fos = new FileOutputStream(jarInJarFile);) {
	    IXBJarWriter.copyStreams(jarInJarIS, fos);
	} catch (IOException e) {
	    throw new WTException(e);
	}

	return jarInJarFile;
    }

    // Extracts each nested ".jar" entry of the outer jar into a per-call temp directory and
    // imports it through the single-jar path. importParam is reused with its data file swapped
    // each time, so afterwards it points at the last entry. A failed entry does not stop the
    // remaining ones. The outcome is true if at least one entry succeeded.
    private IXBExpImpStatus doImportImplJarOfJars(ObjectImportParameters importParam, boolean isServerSide) throws WTException {
	try (ProfilePoint t1 = ProfilePoint.profileAction("ProfAction_StandardIXBService_doImportImplJarOfJars")) {
	    logMem("doImportImplJarOfJars START");
	    // The working directory is a fresh nanoTime-named directory created by
	    // getSaveDirectoryOnServer. Its path is rebuilt from IXB_TEMPDIR_PATH and it is deleted in
	    // the finally block.
	    String tempPath = new StringBuilder(IxbHelper.IXB_TEMPDIR_PATH).append(File.separator)
		    .append(getSaveDirectoryOnServer().getName()).toString();
	    IXBExpImpStatus result = new IXBExpImpStatus();
	    IxbReadRepository jarRepository = null;
	    File dataFile = null;
	    int failedCount = 0;
	    int successCount = 0;
	    boolean anyImported = false;
	    StringBuffer failedEntries = new StringBuffer();
	    try {
		dataFile = importParam.getDataFile().getFile();
		jarRepository = IxbHndHelper.getIxbJarRepositoryReaderInstance(dataFile.getAbsolutePath());
		String[] entryNames = jarRepository.getFileNamesByExtension("jar");
		File entryFile = null;
		// Puts the jar-of-jars marker constant into the method context as both key and value
		// before any entry is imported. This method does not remove it.
		MethodContext.getContext().put(IxbCommonHelper.JAR_OF_JAR_TRUE, IxbCommonHelper.JAR_OF_JAR_TRUE);
		for (String entryName : entryNames) {
		    try {
			// The entry stream is closed as soon as the copy ends, before the import reads the
			// extracted file.
			try (InputStream entryIs = jarRepository.getStreamByName(entryName)) {
			    entryFile = getJarInJarFile(entryIs, tempPath, entryName);
			}
			// The nested entry is always wrapped as a server streamer, whatever isServerSide says,
			// and is tagged with its saved file under "saved_as_file".
			IXBCommonStreamer entryStreamer = new IXBSvrStreamer(entryFile);
			entryStreamer.setAttrib("saved_as_file", entryFile);
			importParam.setDataFile(entryStreamer);
			IXBExpImpStatus entryResult = doImportImplSingleJar(importParam, isServerSide);
			result.addMessages(entryResult.getMessages());
			// Only successful entries add to the object count, and only when their count is
			// positive.
			if (entryResult.getOutcome()) {
			    if (entryResult.getObjectCount() > 0) {
				result.setObjectCount(result.getObjectCount() + entryResult.getObjectCount());
			    }
			    successCount++;
			    anyImported = true;
			    LogHelper.userLog("IMPORT_RESULT_COMPLETED", entryName);
			} else {
			    failedCount++;
			    failedEntries = failedEntries.append(entryName).append(",");
			    LogHelper.userLog("IMPORT_RESULT_FAILED", entryName);
			}
		    } catch (Exception exc) {
			devLog("Failed to import Jar-In-Jar Entry Name :" + entryName);
			failedCount++;
			failedEntries = failedEntries.append(entryName).append(",");
			LogHelper.userLog("IMPORT_RESULT_FAILED", entryName);
		    } finally {
			// Each extracted entry file is deleted after its import.
			IxbHndHelper.deleteIXBTempFile(entryFile);
		    }
		}
		// For example, with three entries of which one fails, the success count is 2, the failed
		// count is 1 and the outcome is true. If all three fail, the outcome is false.
		result.setOutcome(anyImported);
	    } catch (Exception exc) {
		devLog("doImportImpl finished with exception");
		try {
		    result.setStreamer(null);
		    result.setOutcome(false);
		} catch (WTPropertyVetoException dmy) {
		    throw new WTException(dmy);
		}
	    } finally {
		LogHelper.userLog("IMP_JAR_IN_JAR_RESULT_SUMMARY");
		LogHelper.userLog("IMP_JAR_IN_JAR_SUCCESS_ENTRY_COUNT", Integer.toString(successCount));
		LogHelper.userLog("IMP_JAR_IN_JAR_FAILED_ENTRY_COUNT", Integer.toString(failedCount));
		// The failed list is built as "a.jar,b.jar,", and the last comma is removed before
		// logging, giving "a.jar,b.jar".
		if (failedCount > 0) {
		    // drop the trailing separator
		    failedEntries.delete(failedEntries.lastIndexOf(","), failedEntries.lastIndexOf(",") + 1);
		    LogHelper.userLog("IMP_JAR_IN_JAR_FAILED_ENTRY_LIST", failedEntries.toString());
		}
		try {
		    if (jarRepository != null) {
			jarRepository.closeRepository();
		    }
		    // The outer data file is deleted only for client-side calls.
		    if (dataFile != null && !isServerSide) {
			dataFile.delete();
		    }
		} catch (WTException exc) {
		    if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("IGNORE: Error while closeRepo - " + exc.getLocalizedMessage());
		    }
		}
		// Rule, policy and mapping files are deleted once here, after all entries.
		// doImportImplSingleJar leaves them in place when its importer reports a jar-in-jar
		// import.
		if (!isServerSide) {
		    deleteStreamerFiles(importParam);
		}
		// Removes the per-call working directory after all entries are done.
		IxbHndHelper.deleteIXBTempFile(new File(tempPath));
	    }
	    logGC("doImportImplJarOfJars FINISH");
	    return result;
	}
    }

    // Deletes the temp files behind the container mapping, policy and rule streamers; a null
    // streamer is skipped. The data file is handled by the callers.
    private void deleteStreamerFiles(ObjectImportParameters importParam) {
	IXBCommonStreamer containerMappingFile = importParam.getContainerMappingFile();
	if (null != containerMappingFile) {
	    IxbHndHelper.deleteIXBTempFile(containerMappingFile.getFile());
	}
	IXBCommonStreamer policyFile = importParam.getPolicyFile();
	if (null != policyFile) {
	    IxbHndHelper.deleteIXBTempFile(policyFile.getFile());
	}
	IXBCommonStreamer ruleFile = importParam.getRuleFile();
	if (null != ruleFile) {
	    IxbHndHelper.deleteIXBTempFile(ruleFile.getFile());
	}
    }

    // Creates an importer from the parameters and sets up its handler: GUI id, locale, log level
    // and log name. It checks the DTD and records the client file name, then lets
    // ImportFlowDecider run the import. Exceptions become a failed result carrying conflict
    // elements or a failure message. The finally block undoes every context change and removes
    // temp files in a fixed order.
    private IXBExpImpStatus doImportImplSingleJar(ObjectImportParameters importParam, boolean isServerSide) throws WTException {
	try (ProfilePoint t1 = ProfilePoint.profileAction("ProfAction_StandardIXBService_doImportImplSingleJar")) {
	    logMem("doImportImpl START");
	    IXBExpImpStatus result = new IXBExpImpStatus();
	    ApplicationImportHandlerTemplate handler = null;
	    boolean ixbLogEnvironmentStarted_forImport = false;
	    File dataFile = null;
	    Importer importer = null;
	    // For the PACKAGE application context the recently visited list is bypassed during the
	    // import and restored to FALSE in the finally block.
	    if (IXApplicationContext.PACKAGE.equals(importParam.getContextData().getIXApplicationContext())) {
		RecentlyVisitedHelper.service.setBypassRecentList(Boolean.TRUE);
	    }
	    try {
		// Both context switches are undone in the finally block, even when the importer cannot be
		// created.
		IxbCommonHelper.addSummaryEventContext();
		IxbCommonHelper.enableCheckForDTDVersion();
		importer = ImporterCreator.createNewImporter(importParam);
		handler = (ApplicationImportHandlerTemplate) importer.getApplicationImportHandler();
		String guiId = importParam.getGuiId();
		if (guiId != null && !guiId.isEmpty()) {
		    handler.setIxbWithGUI(true);
		    setExpImpClientGuiId(guiId);
		} else {
		    handler.setIxbWithGUI(false);
		}
		// Uses the same session key as getGeneratorList, so code reading that key during the
		// import sees the requested locale.
		if (importParam.getLocale() != null) {
		    final SessionContext sctx = SessionContext.getContext();
		    sctx.put("wt.ixb.locale-" + sctx.getSessionId(), importParam.getLocale());
		}
		handler.setUserLogLevel(importParam.isDetailedLog() ? 10 : 50);
		// A light preview logs under "PreviewLog"; other imports pass an empty log name.
		String logName = "";
		if (importParam.isLightPreviewOnly()) {
		    logName = "PreviewLog";
		}
		ixbLogEnvironmentStarted_forImport = LogHelper.startIxbLogEnvironment(handler, logName);
		// The DTD line of the jar's manifest is compared through IxbHelper.checkDTDConflict, and a
		// conflict is reported with LogHelper.userError.
		if (checkDTDConflict(handler.getJarRepository())) {
		    LogHelper.userError("cross_release_import_not_allowed");
		}
		IXApplicationContext appContext = importParam.getContextData().getIXApplicationContext();
		// In the BAC context, conflicts are not treated as errors by the general conflict set.
		if (IXApplicationContext.BAC.equals(appContext)) {
		    importer.generalConflictSet.setConflictAsError(false);
		}
		// Only file-based imports have a client file name. The workspace name follows the
		// export-side rule, so "ws.jar" gives "ws".
		if (importParam.getRepository() == null) {
		    dataFile = importParam.getDataFile().getFile();
		    String inFileName = importParam.getDataFile().getInFileName();
		    importer.setClientJarFileName(inFileName);
		    if (inFileName != null) {
			int dotIndex = inFileName.lastIndexOf('.');
			String workspaceName = dotIndex > 0 ? inFileName.substring(0, dotIndex) : inFileName;
			importer.generalContext.put("CHECKOUT_WORKSPACE_NAME", workspaceName);
			devLog("GOT WS NAME FROM CLIENT AND PUT TO CONTEXT: " + workspaceName);
		    }
		}
		// ImportFlowDecider performs the import and writes into result. The object count reported
		// is the importer's count of imported files.
		new ImportFlowDecider(importer, importParam, handler, result).doImport();
		devLog("doImportImpl finished");
		result.setObjectCount((int) importer.getCountFilesImported());
		return result;
	    } catch (Exception exc) {
		devLog("doImportImpl finished with exception");
		setExceptionOnImportResult(result, exc);
		LogHelper.devExcFinalize(exc, "doExport", handler);
		try {
		    result.setStreamer(null);
		    result.setOutcome(false);
		} catch (WTPropertyVetoException dmy) {
		    // ignored
		}
	    } finally {
		// Removing the repository's engine here ends the point at which stopImport can reach it
		// through ImportEngineRepositoryMap.
		ImportEngineRepositoryMap.removeEngine(importParam.getRepository());
		IxbHndHelper.finishIxbLocalProperties();
		IxbCommonHelper.removeSummaryEventContext();
		IxbCommonHelper.disableCheckForDTDVersion();
		if (IXApplicationContext.PACKAGE.equals(importParam.getContextData().getIXApplicationContext())) {
		    RecentlyVisitedHelper.service.setBypassRecentList(Boolean.FALSE);
		}
		// A close failure is only traced, so it cannot hide the import result or a pending
		// exception.
		if (handler != null) {
		    try {
			handler.getJarRepository().closeRepository();
		    } catch (WTException exc) {
			if (LOGGER.isTraceEnabled()) {
			    LOGGER.trace("IGNORE: Jar repository close failed - " + exc.getLocalizedMessage());
			}
		    }
		}
		// The client's uploaded data file is deleted only for client-side calls; server-side
		// callers keep their file.
		if (!isServerSide && dataFile != null) {
		    dataFile.delete();
		}
		if (handler != null) {
		    handler.cleanUpAfterImport(result.getOutcome());
		}
		// When the importer reports a jar-in-jar import, the shared rule, policy and mapping files
		// are kept for the next entry; doImportImplJarOfJars deletes them at the end.
		if (importer != null && !importer.isJarInJarImport() && !isServerSide) {
		    deleteStreamerFiles(importParam);
		}
		LogHelper.finishIxbLogEnvironment(ixbLogEnvironmentStarted_forImport);
	    }
	    logGC("doImportImpl FINISH");
	    return result;
	}
    }

    // Turns an import exception into result fields. A single conflict exception sets only the
    // conflict elements. An exception that is neither a conflict nor a holder sets only its
    // message. A holder contributes the conflict elements of its conflict errors plus the
    // concatenated messages of the rest.
    private void setExceptionOnImportResult(IXBExpImpStatus result, Exception exc) {
	if (exc instanceof IXBConflictException) {
	    result.setConflictElements(((IXBConflictException) exc).getConflictElements());
	    return;
	}
	// For example, a plain WTException with text "x" gives failure message "x" and no conflict
	// elements.
	if (!(exc instanceof IXBMultiTrasanctionExceptionHolder)) {
	    result.setFailureMessage(exc.getLocalizedMessage());
	    return;
	}
	// For a holder with errors [conflict of 2 elements, error "a", conflict of 1 element, error
	// "b"], the result gets 3 conflict elements and the message "ab". Messages are joined with no
	// separator.
	List<ConflictElement> conflicts = null;
	StringBuilder messages = new StringBuilder();
	for (Throwable error : ((IXBMultiTrasanctionExceptionHolder) exc).getErrors()) {
	    if (error instanceof IXBConflictException) {
		if (conflicts == null) {
		    conflicts = new ArrayList<>();
		}
		ConflictElement[] conflictElements = ((IXBConflictException) error).getConflictElements();
		for (ConflictElement element : conflictElements) {
		    conflicts.add(element);
		}
		continue;
	    }
	    messages.append(error.getLocalizedMessage());
	}
	// Conflict elements are set only when at least one was collected, but the failure message is
	// always set, possibly to "".
	if (conflicts != null && !conflicts.isEmpty()) {
	    result.setConflictElements(conflicts.toArray(new ConflictElement[conflicts.size()]));
	}
	result.setFailureMessage(messages.toString());
    }

    // Builds ObjectImportParameters from legacy arguments and runs a client-side single-jar
    // import. A null container falls back to the classic container. A veto from the setters is
    // rethrown as a WTException.
    private IXBExpImpStatus doImportImpl(WTContainerRef ref, IXBStreamer rule_file, IXBStreamer input_file,
	    boolean override, boolean preview_only, boolean detailed_log, String action_for_every_imported_object,
	    IXBStreamer policyFile, IXBStreamer containerMappingFile, Boolean allowRepair, String fullimage_guiid,
	    String format, Locale locale) throws WTException {
	try {
	    final ObjectImportParameters importParam = new ObjectImportParameters();
	    importParam.setActionName(action_for_every_imported_object);
	    importParam.setContainer(ref == null ? getClassicRef() : ref);
	    importParam.setContainerMappingFile(containerMappingFile);
	    importParam.setDataFile(input_file);
	    importParam.setDetailedLog(detailed_log);
	    // An empty or null format lets calculateStringDTD() supply the DTD.
	    importParam.setDtd(format != null && !format.isEmpty() ? format : IxbCommonHelper.calculateStringDTD());
	    importParam.setGuiId(fullimage_guiid);
	    importParam.setLocale(locale);
	    importParam.setOverrideConflicts(override);
	    importParam.setPolicyFile(policyFile);
	    importParam.setPreviewOnly(preview_only);
	    importParam.setRuleFile(rule_file);
	    // Parser validation follows the "import.parser.validate" IXB property and defaults to
	    // true.
	    importParam.setValidation(IxbHndHelper.getIxbProperty("import.parser.validate", true));
	    // The allowRepair argument is not copied into importParam.
	    return doImportImplSingleJar(importParam, false);
	} catch (WTPropertyVetoException exc) {
	    throw new WTException(exc);
	}
    }
    
    // Scans the manifest (under METADATA/, else at the jar root) for the first line containing the
    // standard-DTD attribute name. The text after '=' on that line goes to
    // IxbHelper.checkDTDConflict. No manifest or no such line means no conflict.
    private boolean checkDTDConflict(IxbReadRepository jarRepository) throws WTException {
	boolean isConflict = false;
	String line = "";
	try {
	    InputStream manifestIS = jarRepository.getStreamByName("METADATA/" + IxbCommonHelper.JAR_MANIFEST_NAME);
	    // Older exports keep their manifest at the root, which is where doExportImplJarOfJars also
	    // writes it.
	    if (manifestIS == null) {
		// older exports keep the manifest at root level
		manifestIS = jarRepository.getStreamByName(IxbCommonHelper.JAR_MANIFEST_NAME);
	    }
	    if (manifestIS != null) {
		BufferedReader manifestReader = new BufferedReader(new InputStreamReader(manifestIS,"UTF-8"));
		while ( (line = manifestReader.readLine()) != null ) {
		    // Only the first matching line is used; split("=") puts the DTD in element 1, matching
		    // the "name=value" lines written by writeConstantAttributes.
		    if (line.contains(IxbCommonHelper.STANDARD_DTD_ATTR_NAME)) {
			String [] strTkn = line.split("=");
			isConflict = IxbHelper.checkDTDConflict(strTkn[1]);
			break;
		    }
		}
	    }
	} catch (IOException e) {
	    throw new WTException(e);
	}
	return isConflict;
    }

    // The sorted set makes the preview list alphabetical and free of duplicates. The count logged
    // is the number of distinct display identities, not of objects visited.
    private void genPreviewMessage(SortedSet<String> objects) {
        LogHelper.userLog("73", "");
        Iterator<String> me = objects.iterator();
        while (me.hasNext()) {
            String obj = me.next();
            LogHelper.userLog("73", obj);
        }
        LogHelper.userLog("73", "");
        LogHelper.userLog("72", Integer.toString(objects.size()));
    }

    // Creates the IxbLog subdirectory on demand and returns a nanoTime-named ".log" file without
    // creating it. The method is synchronized on this instance, so concurrent calls on it run one
    // at a time.
    synchronized public File getUniqueLogFileName() throws IOException {
	File tempLogDir = new File(IxbHelper.IXB_TEMPDIR_PATH, "IxbLog");
	if(!tempLogDir.exists()){
	    tempLogDir.mkdirs();
	}
	return new File(tempLogDir, Long.toString(System.nanoTime()).concat(".log"));
    }
    
    // Same scheme as getUniqueLogFileName for ".expimp" files at the temp root.
    // getSaveFileOnServer and client-side jar-of-jars export take their files from here.
    @Override
    synchronized public File getUniqueFileNameToSave() throws IOException {
    	File IXB_TEMPDIR_PATH = new File(IxbHelper.IXB_TEMPDIR_PATH);
    	if(!IXB_TEMPDIR_PATH.exists()){
    		IXB_TEMPDIR_PATH.mkdirs();
    	}
    	return new File(IxbHelper.IXB_TEMPDIR_PATH, Long.toString(System.nanoTime()).concat(".expimp"));					
    }
    
    // Unlike the file variants, this creates the directory at once. doImportImplJarOfJars extracts
    // nested jars into it and deletes it afterwards.
    @Override
    synchronized public File getUniqueDirectoryNameToSave() throws IOException {
    	File expImpDir = new File(IxbHelper.IXB_TEMPDIR_PATH, Long.toString(System.nanoTime()));
		expImpDir.mkdirs();
	return expImpDir;					
    }
            
    // Looks up the manager registered for this class. The static helpers use it so the
    // synchronized name generators lock the registered instance.
    private static StandardIXBService retriveService() {
        StandardIXBService s2 = (StandardIXBService)ManagerServiceFactory.getDefault().getManager(StandardIXBService.class);
          return s2;
    }
    
    // Returns a new, already created directory, or null when an IOException occurs; the failure is
    // logged at debug level.
    public static File getSaveDirectoryOnServer() {
        File result = null;
        try {
            result = retriveService().getUniqueDirectoryNameToSave();
        } catch (IOException exc) {
            devLog("getSaveDirectoryOnServer Exception:" + exc.toString());
            result = null;
        }
        return result;
    }

    // Stores the GUI id in WTContext under "exp_imp_op_feedback" plus the current method context
    // id. Nothing is stored without a WT context or with a null id.
    private void setExpImpClientGuiId(String guiID){
	WTContext cntx = WTContext.getContext();
	if (guiID==null || cntx==null) return;
	cntx.put("exp_imp_op_feedback"+MethodContext.getContext().getId(), guiID);
    }
    // Reads the GUI id stored by setExpImpClientGuiId for the given method context. If one is
    // found, it sends the message as feedback and returns that send's result. If none is found it
    // returns true without sending anything.
    public synchronized boolean sendProgressMessageToClient(String msg, boolean cache, MethodContext methodContext) {
        WTContext cntx = WTContext.getContext();
        String guiID = null;
        if (cntx!= null)
                guiID = (String) cntx.get("exp_imp_op_feedback"+methodContext.getId());
        if (guiID!=null)
                return methodContext.sendFeedback(new ExpImpUpdateMsg(msg, guiID));
        else
            return true;		
    }

    
    // The debug check avoids logging work when debug is off, though callers have already built the
    // message string.
    private static void devLog(String message){
        if (LOGGER.isDebugEnabled())
            LOGGER.debug(message);
    }


    // Logs the JVM's current free heap under the given title.
    private static void logMem(String title){
        final long freeMem = Runtime.getRuntime().freeMemory();
        devLog(title+": free memory="+(freeMem));
    }    


    // Produces two debug lines through logMem. The first reads "title: total memory=T: free
    // memory=F", the second "title: free memory=F".
    private static void logGC(String title){
        final long tMem = Runtime.getRuntime().totalMemory();
        logMem(title+": total memory="+(tMem));
        logMem(title);
    }
        
    // A null object or any other type gives "", because instanceof is false for null.
    public String getObjectNumber(Persistable object) throws WTException {
        if (object instanceof WTPart) 
            return ((WTPart) object).getNumber();
        if (object instanceof WTDocument) 
            return ((WTDocument) object).getNumber();
        if (object instanceof EPMDocument) 
            return ((EPMDocument) object).getNumber();
        else return "";
    }
    
    // The classic container is the fallback when callers pass no container or use the deprecated
    // container-less overloads.
    private WTContainerRef getClassicRef() throws WTException {
        return WTContainerHelper.service.getClassicRef();
    }
    
    // Collects the accumulated verification data into a report and writes it as XML to a file
    // named after the entry. That file is added to the handler's jar under the same name. The
    // file, or null when none was written, is returned so doExportImpl can delete it after
    // finalizing.
    private File writeExpVerificationDataToFile(ApplicationExportHandlerTemplate handler, String jarEntryName)
	    throws WTException {
	Map reportedData = VerificationDataCollectorFactory.getAccumulatedVerificationData();
	VerificationReport expVerificationReport = new VerificationReport();
	expVerificationReport.addReportData(reportedData);
	XmlVerificationDataProcessor xmlProcessor = new XmlVerificationDataProcessor(expVerificationReport);
	File verificationDataFile = xmlProcessor.writeReportData(jarEntryName);
	if (verificationDataFile != null) {
	    try {
		handler.getJarWriter().addEntry(verificationDataFile, jarEntryName);
	    } catch (IOException e) {
		throw new WTException(e);
	    }
	   }
	return verificationDataFile;
    }
            
    // Set.add returns false for ids seen on an earlier page, so each object id is exported at most
    // once across pages. For example, pages {A,B} then {B,C} export A and B, then only C. The
    // shared id set grows for the whole export.
    @SuppressWarnings({ "unchecked", "rawtypes" })        
    private WTHashSet removeAlreadyExportedObjects(WTHashSet pageSet, Set<Long> exportedObjects) throws WTException {
	WTHashSet nonRedundant = new WTHashSet();
	for (Iterator iterator = pageSet.iterator(); iterator.hasNext();) {
	    Persistable object = (Persistable) iterator.next();
	    // Objects are compared by their persistence id, not by object equality.
	    if (exportedObjects.add(PersistenceHelper.getObjectIdentifier(object).getId())) {
		nonRedundant.add(object);
	    }
	}
	return nonRedundant;
    }
    
    // Fills pageSet toward pageSize by passing batches of generators to ObjectSetHelper. The
    // helper's returned index is where the next batch starts and is returned so the caller can
    // resume. The loop stops when the page is full or a batch has reached the last generator.
    private int navigate(WTHashSet pageSet, ObjectExportParameters exportParam, int start, int pageSize) throws WTException {
	int startingIndex =  start;
	int genLength = exportParam.getGenerators().length;
        while (pageSet.size() < pageSize) {
            int startingIndexTmp =  startingIndex;
	    // Batches hold pageSize/2 + 1 generators, capped by the number left. For pageSize 100 with
	    // 10 generators starting at 0, the batch is 10 long and one call ends the loop. With
	    // Integer.MAX_VALUE the half still fits, so no overflow occurs.
	    int array = pageSize/2;
	    int arrayLength = array + 1;
            if (arrayLength > genLength -startingIndexTmp)
                arrayLength= genLength -startingIndexTmp;
            ObjectSetGeneratorInfo[] genList = new ObjectSetGeneratorInfo[arrayLength];
            int ii=0;
            for (; ii<arrayLength; ii++) {
                // Slots past the last generator stay null; the cap above already keeps ii below
                // the number remaining.
                if ((ii+startingIndexTmp)<genLength) {
                genList[ii] = exportParam.getGenerators()[ii+ startingIndexTmp];
                }
                else {
                    break;
                }
                }
            startingIndex = ObjectSetHelper.accumulateObjectsToPageForGeneratorsAndFilters(pageSet,
                    genList,
                    exportParam.getFilters(),
                    exportParam.getContainer(),
                    startingIndex,
                    pageSize,
                    exportParam.getNavigationCriteria());
            devLog("    ii is "+ii+"; startingIndex is "+startingIndexTmp+"; generatorIds.length: "+genLength);
            // ii + start at or past the generator count means every generator has been handed
            // over, so no further batch is built.
            if ((ii+startingIndexTmp) >= genLength) {
                devLog("         ii+startingIndex >= generatorIds.length: "+(ii+startingIndexTmp));
                break;
            }
        }
        return startingIndex;
    }
    

    /**
     * Preview objects found by navigating the generators. 
     * @param exportParam
     * @param exporter
     * @throws WTException
     */
    private void navigateAndPreview(ObjectExportParameters exportParam, Exporter exporter) throws WTException {
        // Navigates page by page, for example 100 objects at a time, until a page comes back
        // smaller than the page size. Only objects whose class has an export handler for the DTD
        // are listed. Unlike navigateAndExport, duplicates are removed by display identity rather
        // than by object id.
        LogHelper.userLog("71");
        int pageSize = ObjectSetHelper.OBJECT_PAGE_SIZE;
        int expObjCount = pageSize;
        WTHashSet pageSet = null;
        int startingIndex = 0;
        SortedSet<String> previewInfo =  new TreeSet<String> ();
        // Starting the count at pageSize guarantees at least one navigation pass; a page exactly
        // full triggers one more pass.
        while (expObjCount >= pageSize) {
            pageSet = new WTHashSet();
            startingIndex = navigate(pageSet, exportParam, startingIndex, pageSize);
            expObjCount = pageSet.size();
            Iterator meta = pageSet.iterator();
            while(meta.hasNext()){
		Persistable persObject = (Persistable) meta.next();
		String metaobject =persObject.getClass().getName();
		// getExportHandler returns a class name or null; only a non-null result puts the object
		// into the preview.
		Object msg = this.getExportHandler(metaobject,exportParam.getDtd());
		if(msg != null){
		    previewInfo.add(IxbHndHelper.getDisplayIdentityForIxb(persObject));
		}
	    }
        }
        pageSet = null;
        genPreviewMessage(previewInfo);
    }
    /**
     * Preview Objects. 
     * @param exportParam
     * @param exporter
     * @throws WTException
     */
    private void preview(ObjectExportParameters exportParam, Exporter exporter) throws WTException {
        // Lists the collection's objects that have an export handler. A null collection still
        // produces the preview messages, with a count of 0.
        LogHelper.userLog("71");
        SortedSet<String> previewInfo =  new TreeSet<String> ();
        if (exportParam.getCollection() != null) {
            Iterator<?> meta = exportParam.getCollection().persistableCollection().iterator();
            while(meta.hasNext()){
                Persistable persObject = (Persistable) meta.next();                
                String metaobject =persObject.getClass().getName();
                Object msg = this.getExportHandler(metaobject,exportParam.getDtd());
                if(msg != null){
                    previewInfo.add(IxbHndHelper.getDisplayIdentityForIxb(persObject));
                }	
            }
        }
        genPreviewMessage(previewInfo);
    }
    
    // Navigates the generators page by page and exports each page after removing objects already
    // exported. The exporter is finalized once at the end with the content flag. When the exporter
    // runs more than one thread, the page size becomes Integer.MAX_VALUE so a single navigation
    // can gather everything.
    private void navigateAndExport(ObjectExportParameters exportParam, Exporter exporter, boolean doExportContent) throws IOException, WTException {
        int pageSize = ObjectSetHelper.OBJECT_PAGE_SIZE;
        // The loop condition below still compares against OBJECT_PAGE_SIZE, so a multi-threaded
        // pass returning at least that many objects leads to another navigate call.
        if (exporter.getMaxNumOfThreads() > 1) {
            pageSize = Integer.MAX_VALUE;
        }
        int expObjCount = ObjectSetHelper.OBJECT_PAGE_SIZE;
        WTHashSet pageSet = null;
        int startingIndex = 0;
        // ids of the objects exported so far
        Set<Long> exportedObjects = new HashSet<>();
        // Starting the count at OBJECT_PAGE_SIZE forces at least one pass; a smaller page ends the
        // loop.
        while (expObjCount >= ObjectSetHelper.OBJECT_PAGE_SIZE) {
            pageSet = new WTHashSet();
            startingIndex =  navigate(pageSet, exportParam, startingIndex,  pageSize);
            expObjCount = pageSet.size();
            if (expObjCount > 0) {
                LogHelper.userLog("29", Integer.toString(pageSet.size()));
		// The page count logged before this call includes objects exported on earlier pages; only
		// the filtered set is exported.
		WTHashSet objectsToExport = removeAlreadyExportedObjects(pageSet, exportedObjects);
		exporter.doExport(objectsToExport);
                LogHelper.userLog("73", " ");
            }
        }
        pageSet = null;
	exportedObjects = null; // GC friendliness
        exporter.finalizeExport(doExportContent);
    }
    
    // Exports the whole collection in one call and finalizes the exporter. A null or empty
    // collection throws, and doExportImpl turns that into a failed result.
    private void export(ObjectExportParameters exportParam, Exporter exporter, boolean doExportContent) throws WTException {
   	WTCollection collection = exportParam.getCollection();
    	if ( collection!= null && !collection.isEmpty() )  {
    	    LogHelper.userLog("29", Integer.toString(collection.size()));
    	    exporter.doExport(collection);
    	    LogHelper.userLog("73", " ");
    	    exporter.finalizeExport(doExportContent);
    	} else {
    	    throw new WTException("Cannot export empty collection");
    	}
    }
    
    // Rejects resolutions that map one conflict code to different resolver codes, listing every
    // resolution in the message. Identical repeats are allowed: [(A,X),(A,X)] passes while
    // [(A,X),(A,Y)] throws. The full array, repeats included, is then handed to
    // ConflictServerHelper. A null array installs nothing.
    private void setConflictResolutions(ConflictResolution[] resolutions) throws WTException {
	if (resolutions != null) {
	    Map<Object, ConflictResolution> codeToResolutionMap = new HashMap<Object, ConflictResolution>();
	    for (ConflictResolution currResolution : resolutions) {
		// Only the first resolution seen for a code is kept in the map; later ones are compared
		// against it.
		if (codeToResolutionMap.containsKey(currResolution.getConflictCode())) {
		    if (!codeToResolutionMap.get(currResolution.getConflictCode()).getResolverCode().equals(currResolution.getResolverCode())) {
			StringBuilder sbConflictResMsg = new StringBuilder("Conflict resolution duplicated: \n");
			for (ConflictResolution cr : resolutions) {
			    sbConflictResMsg.append(String.format("[ConflictType=%s, ResolutionType=%s]\n", cr.getConflictCode(), cr.getResolverCode()));
			}
			throw new WTException(sbConflictResMsg.toString());
		    }
		}
		else {
		    codeToResolutionMap.put(currResolution.getConflictCode(), currResolution);
		}
	    }
	    // Reached only when no contradiction was found; a contradiction throws before anything is
	    // installed.
	    ConflictServerHelper.setInputConflictResolutions(resolutions);
	}
    }  
    
    // Clears the RESOLUTIONS_STORE entry of the current method context when present. It does
    // nothing without a method context or entry.
    private void removeConflictResolutions() throws WTException {
	MethodContext mc = MethodContext.getContext();
	if(mc != null && mc.get("RESOLUTIONS_STORE") != null){
	    mc.remove("RESOLUTIONS_STORE");
	}
    }
    
    // A null streamer passes. Server-side calls need an IXBSvrStreamer and client-side calls an
    // IXBStreamer; otherwise a localized exception names the expected class.
    private void validateIXBStreamerForExpImp(IXBCommonStreamer iStreamer , boolean serverSide) throws WTException {
	if (iStreamer == null) {
	    return;
	}
	if (serverSide) {
	    if (!(iStreamer instanceof IXBSvrStreamer)) {
		throw new WTException(ixbResource.class.getName(), "invalid_streamer_type_for_serverside_export_import", new String[]{IXBSvrStreamer.class.getName()});
	    }
	}
	else {
	    if (!(iStreamer instanceof IXBStreamer)) {
		throw new WTException(ixbResource.class.getName(), "invalid_streamer_type_for_clientside_export_import", new String[]{IXBStreamer.class.getName()});
	    }
	}
	return;
    }

    // Checks the policy and rule files and, when context data exists, the element mapping file.
    // For imports it also checks the data file and the container mapping file.
    private void validateParametersForExpImp(ExportImportParameters expParams, boolean serverSide) throws WTException {
	validateIXBStreamerForExpImp(expParams.getPolicyFile(), serverSide);
	validateIXBStreamerForExpImp(expParams.getRuleFile(), serverSide);
	if (expParams.getContextData() != null) {
	    validateIXBStreamerForExpImp(expParams.getContextData().getElementMappingFile(), serverSide);
	}
	if (expParams instanceof ObjectImportParameters) {
	    validateIXBStreamerForExpImp(((ObjectImportParameters)expParams).getDataFile(), serverSide);
	    validateIXBStreamerForExpImp(((ObjectImportParameters)expParams).getContainerMappingFile(), serverSide);
	}
    }


    /**
     * Asks the import engine registered for the given repository
     * to stop its current processing.
     * @return true
     * @throws WTException
     */
    @Override
    public boolean stopImport(IxbReadRepository jarRepository) throws WTException {
    	// Calls stop on whatever engine ImportEngineRepositoryMap holds for the repository and
    	// returns true once stop returns. doImportImplSingleJar removes that entry in its finally
    	// block.
    	ImportEngineRepositoryMap.getEngine(jarRepository).stop();
        return true;
     }

}
