package wt.ixb.publicforhandlers;
import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.type.runtime.server.TypeModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.delta.DeltaListManager;
import wt.delta.DeltaManager;
import wt.delta.DeltaType;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.IxbHndCommonHelper;
import wt.facade.ixb.IxbHndHelperConstants;
import wt.facade.ixb.profile.ProfilePoint;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTReference;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fedInfra.delegate.FedInfraObjLocatorDelegate;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.bac.BACIXHandlerIfc;
import wt.ixb.publicforapps.ApplicationImportHandlerTemplate;
import wt.ixb.publicforapps.ExpImporter;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforapps.contextData.IXFidelity;
import wt.log4j.LogR;
import wt.pds.DBOperationInterruptedException;
import wt.pom.concurrent.SharedTransactionRollbackException;
import wt.services.ac.DefaultServices;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.type.ClientTypedUtility;
import wt.ufid.Federatable;
import wt.util.WTException;
import wt.util.WTMessage;

public class IxbHndHelper extends IxbHndCommonHelper implements
IxbHndHelperConstants
{
	private static final Logger LOGGER = LogR.getLogger(IxbHndHelper.class.getName());
	private static int numThreads;
	
	public static class ElementObjectPair
	{
		public IxbElement	element;
		public Object	object;
		
		public ElementObjectPair()
		{}
		
		public ElementObjectPair(IxbElement element, Object object)
		{
			this.element=element;
			this.object=object;
		}
	}
	
	/*
	 * Compares two IxbElements deeply
	 */
	public static boolean checkEqual(IxbElement elem1, IxbElement elem2)
			throws WTException
	{
		if (elem1==null || elem2==null)
			return false;

		// check same tag
		
		
		if (!elem1.getTag().equals(elem2.getTag()))
			return false;

		// check attributes

		
		
		
		if (!checkObjectEquals(elem1.getAttributeValuePairs(), elem2.getAttributeValuePairs()))
			return false;

		// check contents

		
		Enumeration children1 = elem1.getElements();
		Enumeration children2 = elem2.getElements();

		if (!children1.hasMoreElements() && !children2.hasMoreElements()) {
			// compare values

			
			
			
						if (!checkObjectEquals(elem1.getValue(), elem2.getValue()))
				return false;
		}

		// compare children

		while (children1.hasMoreElements() || children2.hasMoreElements()) {
			if ((children1.hasMoreElements() && !children2.hasMoreElements())
					|| (children2.hasMoreElements() && !children1
							.hasMoreElements()))
				return false;

			
			// we have one more element in both children array

			
			
			
						if (!checkEqual((IxbElement) children1.nextElement(),
					(IxbElement) children2.nextElement()))
				return false;
		}

		// if we came this far, then they are equal

		return true;
	}
	
	/*
	 * Compares two Objects. Object method "equals" is used for this, but null values are accepted (unlike
	 * their use in "equals").
	 * 
	 * @param Object obj1 First Object to check
	 * @param Object obj2 Second Object to check
	 * @return true if both are equal or both are null, false otherwise
	 */
	private static boolean checkObjectEquals(Object obj1, Object obj2)
	{
		// obj1 and obj2 are null?
		
		int numNull=0;
		
		if (obj1==null) numNull++;
		if (obj2==null) numNull++;
		
		if (numNull==1) return false;
		 else if (numNull==2) return true;
		 
		// obj1 and obj2 have same value?! 
		 
		return obj1.equals(obj2);    	
	}
	
	/*
	 * For classes that are eligible to be exported as deltaexport => builds a WTSet of objects of NEW and CHANGED type 
	 * in exporter and only them , or a wtsubset of that WTSet of certain classtype 
	 * 
	 * @param exporter a Exporter
	 * @param aClass the class to be subsetted or null. if null, the full set of new and changes objects all of classes is returned.
	 * 
	 * @return a WTSet of NEW and CHANGED objects or <sub>aClass</sub>-s
	 */
	@SuppressWarnings("unchecked")
	public static WTSet getDeltaObjectsForExport(Exporter exporter, Class<?> aClass) throws WTException {
		
		// if not running in package extract context, then returns null
		if (!IXApplicationContext.PACKAGE.equals(exporter.getContextData().getIXApplicationContext())) return null;
		
		// get deltamanager
		
		DeltaManager deltaManager = exporter.getDeltaManager();
		if (deltaManager==null) return null;
		
		// get deltalistmanager
		
		DeltaListManager deltaListManager = deltaManager.getDeltaListManager();
		if (deltaListManager==null) return null;
			
		// get objects in NEW state
		
		WTCollection deltaCollectionNew = deltaListManager.get(DeltaType.NEW);
		int numDeltaNew = (deltaCollectionNew==null ? 0 :deltaCollectionNew.size());
		
		// get objects in CHANGED state
		
		WTCollection deltaCollectionChanged = deltaListManager.get(DeltaType.CHANGED);
		int numDeltaChanged = (deltaCollectionChanged==null ? 0 :deltaCollectionChanged.size());
		
		WTSet result = new WTHashSet(numDeltaNew + numDeltaChanged);
		
		if (numDeltaNew>0) result.addAll(deltaCollectionNew);
		if (numDeltaChanged>0) result.addAll(deltaCollectionChanged);
		
		// if a particular class
				
		if (aClass!=null) result.retainAll(aClass,false);
		
		return result;
		
	}
	
	/*
	 * Returns all/some the content names from the given list of IxbDocuments
	 * 
	 * @param ixbDocList the list of IxbDocument
	 * @return the list of content names(string). Returns an empty List if nothing is found.
	 */
	public static List<String> getContentNamesForDocuments(List<IxbDocument> ixbDocList) throws WTException {
		
		List<String> contentNames = new ArrayList<String>();
		
		if (ixbDocList == null) {
			return contentNames;
		}
		String contentName;
		IxbElement ixbElem;
		for (IxbDocument ixbDoc: ixbDocList) {
			Enumeration sampleEnum = ixbDoc.getElements("contentItem");
			if (sampleEnum != null && sampleEnum.hasMoreElements()){
				ixbElem = (IxbElement)sampleEnum.nextElement();
				contentName = ixbElem.getValue("contentId");
				if (contentName != null) {
					contentNames.add(contentName);
				}
			}
			sampleEnum = ixbDoc.getElements("icon");
			if (sampleEnum != null && sampleEnum.hasMoreElements()) {
				ixbElem = (IxbElement)sampleEnum.nextElement();
				contentName = ixbElem.getValue("contentId");
				if (contentName != null) {
					contentNames.add(contentName);
				}
			}
			contentName = ixbDoc.getValue("repContent/id");
			if (contentName != null) {
				contentNames.add(contentName);
			}
			contentName = ixbDoc.getValue("imageHolder/contentId");
			if ( (contentName != null) && (!" ((null))".equals(contentName))) {
				contentNames.add(contentName);
			}
			contentName = ixbDoc.getValue("markUp/id");
			if (contentName != null) {
				contentNames.add(contentName);
			}
		}
		return contentNames;
	}	
	
	
	/*
	 * Create Elem/ValueHolder containerPath/value in the given IxbElement only in case it's not package-ix export 
	 * 
	 * @param exporter Exporter
	 * @param ixbElem IxbElement object on which this attribute will be created
	 * @param containerPath String path of container
	 * @param value String Operational value of containerPath attribute that is to be set
	 *
	 */
	
	public static void exportContainerPathAttribute(Exporter exporter, IxbElement ixbElem, String containerPath, String value) 
		throws WTException {
		
		// only add the attribute when not running in package exporter context
		if (!IXApplicationContext.PACKAGE.equals(exporter.getContextData().getIXApplicationContext())) {
			ixbElem.addValue(containerPath, value);
		}
		
	}
	
	/* 
	 * Returns number of threads used in multithreaded import 
	 * 
	 * @param importer Importer
	 * 
	 */
	
	public static int getNoOfThreads(Importer importer) throws WTException
	{
		if (numThreads > 0 && IXApplicationContext.PACKAGE.equals(importer.getContextData().getIXApplicationContext())) 
		{
			return numThreads;
		} 
		
		return 1;
	}
	
	public static int getBatchSize(Importer importer) throws WTException
	{
		int BATCH_SIZE = Importer.IMPORT_BATCH_SIZE;
		if (BATCH_SIZE <= 0)
			return 1;
		if ((importer.getApplicationImportHandler() instanceof ApplicationImportHandlerTemplate) 
				&& (IxbHelper.needUseJAXB(((ApplicationImportHandlerTemplate)importer.getApplicationImportHandler()).getFormatType())))
			return (int) BATCH_SIZE / 100;
		return (int) BATCH_SIZE / getNoOfThreads(importer);
	}
	
	/**
	 * Removes inaccessible objects from collection of objects
	 * 
	 * @param collection collection of objects to be tested
	 * @return set of accessible objects
	 */
	@SuppressWarnings("unchecked")
	public static WTSet getAccessibleEmbeddedObjects(WTCollection collection)
	throws WTException
	{
		try(ProfilePoint profPt = ProfilePoint.profileAction("ProfAction_IxbHndHelper_getAccessibleEmbeddedObjects"))
		{
			WTSet accessibleSet = null;
			WTKeyedMap oldKeysAndPermissions = new WTKeyedHashMap();
			accessibleSet = new WTHashSet();
			WTHashSet accessCheckedObjects = new WTHashSet(collection);
			oldKeysAndPermissions =
			AccessControlHelper.manager.getAccess(collection, AccessPermission.READ);
			// objects without an access entry are kept as they are
			accessCheckedObjects.removeAll(oldKeysAndPermissions.keySet());
			accessibleSet.addAll(accessCheckedObjects);
			for (ObjectReference objectReference : (Set<ObjectReference>) oldKeysAndPermissions.keySet())
			{
				boolean boolResult = ((Boolean)oldKeysAndPermissions.get(objectReference)).booleanValue();
				if(boolResult)
				{
					accessibleSet.add(objectReference);
				}
			}
			return accessibleSet;
		}
	}

	public static boolean isPackageIX(ExpImporter importer) throws WTException
	{
		
		return IXApplicationContext.PACKAGE.equals(importer.getContextData().getIXApplicationContext());
	}
	
	public static boolean isHighFidelityExport(Exporter exporter) throws WTException
	{
		
		return isPackageIX(exporter) && IXFidelity.HIGH.equals(exporter.getContextData().getIXFidelity());
	}
	
	/**
	 * Checks of that given throwable is the main cause of exception, and is not artificial something
	 * from exception handling mechanisms that shall be ignored.
	 */
	public static boolean isMainExceptionCause(Throwable aThrowable)
	{
		if(aThrowable == null)
			return true;
		if(aThrowable instanceof DBOperationInterruptedException || aThrowable instanceof SharedTransactionRollbackException 
				|| aThrowable instanceof InterruptedException)
		{
			return false;
		}
		
		return isMainExceptionCause(aThrowable.getCause());
	}
	
	/**
	 * In package context, returns true if the given object is federatable and its ufid
	 * differs from the ufid recorded in the element.
	 * @return boolean
	 * @throws WTException
	 */
	public static boolean isObjectLocalOrOtherRemote(Object sxpImporter, IxbElement object, Importer exptImporter) throws WTException
	{
		boolean agg_imp = false;
		if (!IXApplicationContext.PACKAGE.equals(exptImporter.getContextData().getIXApplicationContext()))
			return agg_imp;
		
		if (sxpImporter instanceof Federatable) 
		{
			String ixbUfid=object.getValue("ObjectID/ufid");
			String sxpUfid = getUfidOfObject((Federatable)sxpImporter);
			if ((sxpUfid!=null) && (!sxpUfid.equals(ixbUfid)))	{
				return true;
			}
			
		}
		return agg_imp;
	}
	
	/**
	 * Calls utility methods to find existing system/admin object pairs.
	 * @param ixbDocs
	 * @param importer
	 * @param abc
	 * @return
	 * @throws WTException
	 */
	public static List<ElementObjectPair> findAdminObjects(List<IxbElement> ixbDocs, Importer importer, List<IxbElement> abc, BACIXHandlerIfc handler) throws WTException
	{
		try (ProfilePoint profPt = ProfilePoint.profileAction("ProfAction_ClassExporterImporterTemplate_findAmongExistingObjects_multiObject"))
		{
			List<ElementObjectPair> objs = new ArrayList<>();
			List<IxbElement> remoteObjs = new ArrayList<>();

			//Get the subcontext if any.
			IXApplicationContext m_IXAppCxt = importer.getContextData().getIXApplicationContext();
			IXApplicationContext subCntxt = null;
			if(IXApplicationContext.BAC.equals(m_IXAppCxt))
			{
				subCntxt = m_IXAppCxt.getSubContext();
				if(subCntxt != null && (subCntxt.equals(IXApplicationContext.SYNCHRONIZED) || subCntxt.equals(IXApplicationContext.SELECTIVEMODE)))
				{
					objs.addAll(findObjectByCollaborationInfo(ixbDocs, importer, remoteObjs, handler));
				}
				else
				{
					remoteObjs.addAll(ixbDocs);
				}

				//Local IDs are only looked up in synchronized mode
				if(subCntxt != null && subCntxt.equals(IXApplicationContext.SYNCHRONIZED))
				{
					objs.addAll(findObjectByLocalID(remoteObjs, importer, abc, handler));
				}
				else
				{
					abc.addAll(remoteObjs);
				}
			}
			else
			{
				abc.addAll(ixbDocs);
			}
			return objs;
		}
		
	}
	
	/**
	 * Find the objects according to the localID attribute of the documents such as Profile data, Security data etc.
	 * @param ixbDocs
	 * @param importer
	 * @param abc
	 * @return
	 * @throws WTException
	 */
	private static List<ElementObjectPair> findObjectByLocalID(List<IxbElement> ixbDocs,Importer importer,List<IxbElement> abc, BACIXHandlerIfc handler) throws WTException
	{
		List<IxbElement> remoteObjs = new ArrayList<>();
		
		Map<String, IxbElement> docMap = prepareObjectIdToElementMap(ixbDocs);
		FedInfraObjLocatorDelegate fedLocator = (FedInfraObjLocatorDelegate) DefaultServices.getService(null, FedInfraObjLocatorDelegate.class, "localID_INFLATE");
		Map<Object, WTReference> locatedObjects =
		fedLocator.locateObjects(docMap.keySet(), importer.getContextData().getLastknownRepository());
		
		if (LOGGER.isTraceEnabled()) {
			for(Object key : locatedObjects.keySet()) {
				Persistable localObj = locatedObjects.get(key).getObject();
				LOGGER.trace(localObj.toString() + " Found by LocalID.");
			}
		}

		List<ElementObjectPair> objectList = prepareElementObjectPair(locatedObjects, docMap, abc);

		//Search Mechanism is recorded for the import report.
		for (ElementObjectPair iterator : objectList) {
			String searchMechanism;
			WTMessage wtm = new WTMessage(wt.clients.ixb.ixbResource.class.getName(), 
					"329", 
					null);
			searchMechanism = wtm.getLocalizedMessage();
			populateSearchMechObjTypeInImportReportCache(iterator.element, searchMechanism, handler);
		}
		return objectList;
	}

	public static void populateSearchMechObjTypeInImportReportCache(
			IxbElement ixbEl,
			String searchMechanism, BACIXHandlerIfc handlerInst)
	throws WTException
				{
		if(handlerInst == null)
		{
			return;
		}
		String identityTag = handlerInst.getSelectorForIdentityDelegate();
		String objType = handlerInst.getObjectType();
		String id = BACIXBHelper.getIdentityFromElement(ixbEl, identityTag);
		if(id != null)
		{
			BACIXBHelper.setsearchMechanismInImportCache(id, searchMechanism);
			BACIXBHelper.setObjectTypeInImportCache(id,
					objType);
		}
				}

	private static Map<String, IxbElement> prepareObjectIdToElementMap(
			List<IxbElement> ixbDocs) 
	{
		Map<String, IxbElement> objMap = new HashMap<>();

		for(int i=0; i< ixbDocs.size(); i++)
		{
			IxbElement doc = ixbDocs.get(i);
			String localId = null;
			try {
				localId = doc.getValue("ObjectID/localId");
			} catch (WTException e) {
				LOGGER.warn(e.getMessage());
				continue;
			}
			objMap.put(localId, doc);
		}
		return objMap;
	}

	/**
	 * Find the objects according to the Collaboration info tag of the xml's such as Profile data, Security data etc.
	 * @param ixbDocs
	 * @param importer
	 * @param abc
	 * @return
	 * @throws WTException
	 */
	private static List<ElementObjectPair> findObjectByCollaborationInfo(List<IxbElement> ixbDocs, Importer importer, List<IxbElement> abc, BACIXHandlerIfc handler) throws WTException
	{

		Map<String,IxbElement> map = prepareObjectIdToElementMap(ixbDocs);

		FedInfraObjLocatorDelegate fedLocator = (FedInfraObjLocatorDelegate) DefaultServices.getService(null, FedInfraObjLocatorDelegate.class, "baccollaborationInfo_INFLATE");
		Map<Object, WTReference> objects = fedLocator.locateObjects(map.keySet(), importer.getContextData().getLastknownRepository());

		if (LOGGER.isTraceEnabled()) {
			for(Object key : objects.keySet()) {
				Persistable localObj = objects.get(key).getObject();
				LOGGER.trace(localObj.toString() + " Found by CollaborationInfo.");
			}
		}
		//Get Object Element Pair list and update IxB Element list - 'abc'
		List<ElementObjectPair> objectList = prepareElementObjectPair(objects, map, abc);
		for (ElementObjectPair iterator : objectList) {
			String searchMechanism;
			WTMessage wtm = new WTMessage(wt.clients.ixb.ixbResource.class.getName(), 
					"328", 
					null);
			searchMechanism = wtm.getLocalizedMessage();
			populateSearchMechObjTypeInImportReportCache(iterator.element, searchMechanism, handler);
		}
		return objectList;
	}

	public static String getObjectType(String elementStartTag) {
		String objectType = null;
		
		switch (elementStartTag){
		case "ExportedProfileInfo": objectType="Profile"; break;
		case "AccessControlRule" : objectType = "AccessControlRule"; break;
		case "TypeBasedRule": objectType = "OIR"; break;
		}
		return objectType;
	}
	/**
	 * Prepares an Element object Pair out of xmls and found objects
	 * @param objects
	 * @param remoteDocs
	 * @param abc
	 * @return
	 */

	private static List<ElementObjectPair> prepareElementObjectPair(Map<Object, WTReference> objects, Map<String,IxbElement> remoteDocs, List<IxbElement> abc)
	{
		List<ElementObjectPair> objectList = new ArrayList<>();

		List<IxbElement> remoteXMLsfound = new ArrayList<>();
		
		for(Object key : objects.keySet())
		{
			Persistable localObj = objects.get(key).getObject();
			if (localObj == null) {
				continue;
			}
			IxbElement searchDoc = remoteDocs.get(key);
			objectList.add(new  ElementObjectPair(searchDoc, localObj));
			remoteXMLsfound.add(searchDoc);
			try 
			{
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("*****BAC*****"+" Object found by collaborationinfo - "+searchDoc.getValue("ObjectID/localId"));
				}
			} 
			catch (WTException e) 
			{
				LOGGER.error("IGNORE: Error in prepareElementObjectPair() - "+e.getLocalizedMessage());
			}
		}

		// Elements without a found object are added to abc
		Collection disjunction = CollectionUtils.disjunction(remoteDocs.values(), remoteXMLsfound);
		if (!disjunction.isEmpty()) {
			abc.addAll(disjunction);
		}
		return objectList;
	}
	/**
	 * Checks whether the given type exists in the type model.
	 */
	@SuppressWarnings("unused")
	private static boolean isTypeExisting(String classType)
	throws WTException
	{
		TypeIdentifier typeIdentifier = ClientTypedUtility.getTypeIdentifier(classType);
		TypeModel tm = (TypeModel) DefaultServiceProvider.getService(TypeModel.class, null);
		
		return tm.contains(typeIdentifier);
		
		
		
		
		
	}

	/**
	 * Create a <code>Map</code> of key/value entry
	 * for the given container path: ORG_CONTAINER for the Organization container
	 * APP_CONTAINER_TYPE for application container type (ex wt.projmgmt.admin.Project2)
	 * APP_CONTAINER for the application container (ex. a project name)
	 * @param containerpath
	 * @return a <code>Map</code> of containers as key/value
	 * @throws WTException
	 */
	public static Map<String, String> getContainerNameMapFromContainerPath(String containerpath) throws WTException
	{
		Map<String, String> containerMap = new HashMap<String, String>();
		String containertypes = "wt.pdmlink.PDMLinkProduct|wt.projmgmt.admin.Project2|java.lang.Object|wt.inf.library.WTLibrary";
		String regex = "/wt.inf.container.OrgContainer=(.*)/("+containertypes+")=(.*)|/wt.inf.container.OrgContainer=(.*)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(containerpath);
		if (matcher.find()) 
		{
			containerMap.put("ORG_CONTAINER", (matcher.group(1) == null)? matcher.group(4) : matcher.group(1));
			if (matcher.group(4) == null) {
				containerMap.put("APP_CONTAINER_TYPE", matcher.group(2));
				containerMap.put("APP_CONTAINER", matcher.group(3));
			}
		}
		else {
			throw new WTException(wt.clients.ixb.ixbResource.class.getName(), "INVALID_CONTAINER_PATH", new Object[]{containerpath});
		}
		return containerMap;
	}
	
}
