package wt.ixb.publicforhandlers;
import com.ptc.core.meta.common.TypeIdentifier;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.log4j.Logger;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.content.ContentHolder;
import wt.delta.DeltaType;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.IxbHndCommonHelper;
import wt.facade.ixb.IxbHndHelperConstants;
import wt.facade.ixb.profile.ProfilePoint;
import wt.facade.ixb.staging.IxbArtifactIXStatus;
import wt.facade.ixb.tag.DefaultIxTag;
import wt.facade.ixb.tag.IxTag;
import wt.facade.ixb.tag.IxTagType;
import wt.facade.ixb.tag.IxTaggable;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceServerHelper;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.fc.collections.WTSet;
import wt.identity.IdentityFactory;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.parallelImport.ImportConfigrator;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbDocumentWrapper;
import wt.ixb.tag.IxExistingObjectInfo;
import wt.ixb.util.IXBVersionHelper;
import wt.lifecycle.LifeCycleTemplate;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.org.WTPrincipal;
import wt.pds.AbstractPersistableList;
import wt.pom.Transaction;
import wt.query.ClassTableExpression;
import wt.query.LogicalOperator;
import wt.query.SearchCondition;
import wt.queue.ProcessingQueue;
import wt.queue.QueueHelper;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.type.TypedUtility;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.Versioned;

/**
 * This is a helper class for application Import/Export handlers.
 */
public class IxbHndHelper extends IxbHndCommonHelper implements IxbHndHelperConstants
{

	private static final Logger LOGGER = LogR.getLogger(IxbHndHelper.class.getName());
	private static final Pattern EXPORT_CONTENT_INVALID_CHARS;
	private static final Pattern EXPORT_CONTENT_INVALID_CHARS_FOR_SUBFOLDER;
	public static final Object IMPORT_CONFIGRATOR;

	/**
	 * object is null when no matching persisted object was found for the element.
	 */
	public static class ElementObjectPair
	{
	  public IxbElement element;;
	  public Object object;


	  public ElementObjectPair(IxbElement element, Object object)
	  {
	    this.element = element;
	    this.object = object;
	  }

	  public ElementObjectPair()
	  {
	  }
	}

	/**
	 * This method determines and returns the persisted class/ type for the
	 * input class str.
	 * 
	 * @return Returns the persisted class string. If it cannot be found, then
	 *         null is returned.
	 */
	public static String retrievePersistedTypeFromClassStr(String classStr)
	{
		if (classStr == null) {
			return null;  
		}

		// An unknown class string gives a null identifier, and the method then returns null.
		TypeIdentifier typeIdentifier = TypedUtility.getTypeIdentifier(classStr);  
		if (typeIdentifier == null) {
			return null;
		}
		
		return TypedUtility.getPersistedType(typeIdentifier);
	}
	
	
	public static boolean isLCTemplateSupported(String externalIBAContentType, LifeCycleTemplate template) throws WTException
	{
		// 1. Determine the persisted class for externalIBAContentType.
		String inputPersistedTypeStr = null;
		// get external Type
		Object o = null;
		inputPersistedTypeStr = IxbHndHelper.retrievePersistedTypeFromClassStr(verifyAndGetAdjustedExternalType(externalIBAContentType));
		if (inputPersistedTypeStr == null)
		{
			// We do not need to verify this one.
			return false;
		}

		// 2. Get the supported class and get its persisted class.
		String supportedPersistedTypeStr = null;
		// get system internal type using template

		supportedPersistedTypeStr = IxbHndHelper.retrievePersistedTypeFromClassStr(template.getSupportedClass());

		if (supportedPersistedTypeStr == null)
		{
			// We do not need to verify this one.
			return false;
		}

		// 3. Compare.
		return TypedUtility.isInstanceOf(inputPersistedTypeStr, supportedPersistedTypeStr);
	}

	/**
	 * This method will fetch a unique id from an IxbElement. It will check the ufid and the localId. The return value is the value of ufid. If the ufid doesn't exist, the return value is the value of localId. 
	 * If both of them don't exist, a null is returned. 
	 */
	public static String findUniqueObjectId(IxbElement bo) throws WTException
	{
		String objectId = null;
		if (bo != null)
		{
			// ufid wins over localId when both are present.
			objectId = bo.getValue("ObjectID/ufid");
			if (objectId == null)
			{
				objectId = bo.getValue("ObjectID/localId");
			}
		}
		return objectId;
	}



	/**
	 * This method verifies the name portion of the contentItem of file types of
	 * the applicationData of the input. That is, we make sure that the name can
	 * be used as a file name. Or else the problem is logged or the
	 * invalid characters will be replaced with underscores depending on the
	 * value of the input.
	 * 
	 * @param replaceInvalid
	 *            if true, then invalid characters will be replaced with
	 *            underscores; if false, the problem is logged and null is returned.
	 */
	public static String getValidFileName(String fileName, boolean replaceInvalid)
	{
		return getValidFileName(fileName, replaceInvalid, false);
	}
	
	/**
	 * This method verifies the name portion of the contentItem of file types of
	 * the applicationData of the input. That is, we make sure that the name can
	 * be used as a file name/ folder name. Or else the problem is logged or the
	 * invalid characters will be replaced with underscores depending on the
	 * value of the input.
	 * 
	 * @param replaceInvalid
	 *            if true, then invalid characters will be replaced with
	 *            underscores; if false, the problem is logged and null is returned.
	 * @param subfolder
	 *            if true, then resolve characters for folder names 
	 * 
	 * @return Returns null if the name is too long, or if it has invalid
	 *         characters and replaceInvalid is false
	 */
	public static String getValidFileName(String fileName, boolean replaceInvalid, boolean subfolder)
	{
		String retVal = null;
		// Do not allow invalid characters, and the max length specified by Exporter.
		int maxLen = Exporter.getFileNameMaxLength();

		// The limit is inclusive, so a name of exactly maxLen characters passes. The length is
		// checked before any replacement. A null fileName throws NullPointerException.
		if (fileName.length() <= maxLen)
		{
			Matcher oMatcher = null;
			if (subfolder) {
				oMatcher = EXPORT_CONTENT_INVALID_CHARS_FOR_SUBFOLDER.matcher(fileName);
			} else {
				oMatcher = EXPORT_CONTENT_INVALID_CHARS.matcher(fileName);
			}

			if (oMatcher.find())
			{
				String invalidChars = Exporter.getInvalidCharactersNotAllowedInFileName();
				if (subfolder) {
					// This only changes the list of characters shown in the user message; the
					// matcher was already chosen above.
					invalidChars = invalidChars.replace("/", "");
				}
				if (replaceInvalid)
				{
					// Each match of the pattern becomes one underscore.
					retVal = oMatcher.replaceAll("_");
				}
				else
				{
					LogHelper.userLog(LogHelper.RESOURCE, "CONTENT_NAME_CONTAINS_INVALID_CHARS", new Object[]
					{ fileName, invalidChars });
				}
			}
			else
			{
				retVal = fileName;
			}
		}
		else
		{
			LogHelper.userLog(LogHelper.RESOURCE, "CONTENT_NAME_CONTAINS_INVALID_NO_OF_CHARS", new Object[]
			{ fileName, Integer.valueOf(fileName.length()), Integer.valueOf(maxLen) });
		}
		return retVal;
	}

	
	/**
	 * This method will prepend the display Id of the contentHolder before their
	 * original file/URL names.
	 */
	public static String prependDisplayIdAndVerifyName(ContentHolder contentHolder, String name)
	{
		// The display identity of the object
		String displayId = IdentityFactory.getDisplayIdentity(contentHolder).getLocalizedMessage(WTContext.getContext().getLocale());
		// The prefix counts toward the maximum length. A combined name that is too long still
		// gives null, even though replaceInvalid is true.
		name = displayId + " - " + name;
		return getValidFileName(name, true);
	}
	
	

	/**
	 * This method will prepend the display Id of the contentHolder before their
	 * original file/URL names. (It does not check for validity of the name.).
	 */
	public static String prependDisplayId(ContentHolder contentHolder, String name)
	{
		String displayId = IdentityFactory.getDisplayIdentity(contentHolder).getLocalizedMessage(WTContext.getContext().getLocale());
		String retVal = (displayId + " - " + name);
		return retVal;
	}
	
	
	
	/**
	 * This method registers the dependent objects (called the shadow objects
	 * here) of the primary objects with the shadow manager. Only the shadow
	 * objects that are accessible are assigned to their respective primary
	 * objects.
	 * 
	 * @param exporter
	 *            Exporter will be used to get the deltaManager's shadowManager.
	 * @param refDependentObjCollection
	 *            The refDependentObjCollection would be of the form
	 *            {primaryObject1, [shadowObject1, shadowObject2, ..]},
	 *            {primaryObject2, [shadowObject3, shadowObject4, ..]} where the
	 *            primaryObjN and shadowObjN are all Wrapped RefObj.
	 */
	public static HashMap<DeltaType, WTCollection> registerEmbeddedObjects(Exporter exporter, WTKeyedMap refDependentObjCollection, String containerStr) throws WTException
	{
		HashMap<DeltaType, WTCollection> deltaArtifacts = null;
		// Returns null when there is no delta manager or no map to register.
		if (exporter.getDeltaManager() != null && refDependentObjCollection != null)
		{
			try (ProfilePoint profilePoint = ProfilePoint.profileAction("ProfAction_IxbHndHelper.registerEmbeddedObjects") )
			{
				Set<String> containers = new HashSet<String>();
				WTCollection totalShadowObjCollection = new WTArrayList();
				// Get all the shadows of primary objects in one collection.
				// This is done so that we don't have to query all the
				// embeddedObjects
				// from the DB for each primary object.
				WTCollection primaryObjectsCollection = new WTHashSet();
				Set<ObjectReference> shadowsSet = new WTHashSet();
				Set primaryObjectRefs = refDependentObjCollection.keySet();
				WTKeyedMap dependentsAgainstP1 = new WTKeyedHashMap();
				Collection shadows = refDependentObjCollection.values();
				// Every dependent list is merged into one set, so access is checked in a single
				// call instead of once per primary object. Despite its name,
				// primaryObjectsCollection holds the dependents, not the primaries.
				if (shadows == null)
				{
					shadows = new WTArrayList();
				}
				Iterator shadowItotal = shadows.iterator();
				while (shadowItotal.hasNext())
				{
					// Each value of the map must be a Collection, and at line 322 a WTArrayList,
					// or the cast throws ClassCastException.
					Collection shadowColl = (Collection) shadowItotal.next();
					primaryObjectsCollection.addAll(shadowColl);
				}
				WTSet accessEnforcedObjRef = getAccessibleEmbeddedObjects(primaryObjectsCollection);
				Iterator objRef = primaryObjectRefs.iterator();
				while (objRef.hasNext())
				{
					ObjectReference primaryObject = (ObjectReference) objRef.next();
					WTArrayList embeddedObjRefList = (WTArrayList) refDependentObjCollection.get(primaryObject);
					WTSet embeddedObjRefSet = new WTHashSet();
					// When nothing is accessible, every primary object is still registered, with
					// an empty dependent set.
					if (null != embeddedObjRefList && !embeddedObjRefList.isEmpty() && null != accessEnforcedObjRef && !accessEnforcedObjRef.isEmpty())
					{
						Iterator embeddedObjRefItr = embeddedObjRefList.iterator();
						ObjectReference embeddedObj = null;
						while (embeddedObjRefItr.hasNext())
						{
							embeddedObj = (ObjectReference) embeddedObjRefItr.next();
							if (accessEnforcedObjRef.contains(embeddedObj))
							{
								embeddedObjRefSet.add(embeddedObj);
								totalShadowObjCollection.add(embeddedObj);
							}
						}
					}
					dependentsAgainstP1.put(primaryObject, embeddedObjRefSet);
				}
				// The container names are the class names of the accessible dependents, plus
				// containerStr when given.
				Iterator classItr = totalShadowObjCollection.classIterator();
				while (classItr.hasNext())
				{
					containers.add(((Class) classItr.next()).getName());
				}
				//  need to add passed in container string in the container list
				if (containerStr != null)
				{
					containers.add(containerStr);
				}
				
				deltaArtifacts = exporter.getDeltaManager().getShadowManager().registerEmbeddedObjects(dependentsAgainstP1, containers);
			}
			catch(WTPropertyVetoException exception) 
			{
				throw new WTException(exception);
			}
		}
		return deltaArtifacts;
	}

	/**
	 * This method is same as the registerEmbeddedObjects method above, without
	 * a container string.
	 */
	public static HashMap<DeltaType, WTCollection> registerEmbeddedObjects(Exporter exporter, WTKeyedMap refDependentObjCollection) throws WTException
	{
		return registerEmbeddedObjects(exporter, refDependentObjCollection, null);
	}

	public static ImportConfigrator getImportConfigrator()
	{
		// Returns null when there is no method context or nothing is stored under
		// IMPORT_CONFIGRATOR.
		MethodContext mc = MethodContext.getContext();
		if(mc == null)
		{
			return null;
		}
		else
		{
			return (ImportConfigrator)mc.get(IMPORT_CONFIGRATOR);
		}
	}
	
	public static void addTimestampToTrxMap(Persistable pers, String timeStamp, Object timeStamptype) throws WTException
	{
		if(pers == null || timeStamp == null || timeStamp.isEmpty())
		{
			return;
		}

		// When the current transaction has no map under timeStamptype yet, a new one is put into
		// its local map. Later calls in the same transaction then add to that same map.
		HashMap<Persistable, Timestamp> datesMap = (HashMap<Persistable, Timestamp>) Transaction.getInContext(timeStamptype, false, false);
		if(datesMap == null)
		{
			datesMap = new HashMap<Persistable, Timestamp>();
			Transaction.getCurrentTransaction().getLocalMap().put(timeStamptype, datesMap);
		}
		// timeStamp must be a decimal count of milliseconds, or Long.parseLong throws
		// NumberFormatException. For example, "1500" gives a Timestamp 1.5 seconds after the
		// epoch. A later value for the same object replaces the earlier one.
		datesMap.put(pers, new Timestamp(Long.parseLong(timeStamp)));
	}
	
	public static void removeTimeStampFromTxnMap(Persistable obj) throws WTException
	{
		if(obj == null)
		{
			return;
		}
		
		// Only the maps under the create-stamp and modify-stamp keys are cleared. Both the object
		// and, for an Iterated, its master are removed.
		HashMap<Persistable, Timestamp> createStampMap = (HashMap<Persistable, Timestamp>) Transaction.getInContext(AbstractPersistableList.CREATE_STAMP_MAP_KEY, false, false);
		HashMap<Persistable, Timestamp> modifyStampMap = (HashMap<Persistable, Timestamp>) Transaction.getInContext(AbstractPersistableList.MODIFY_STAMP_MAP_KEY, false, false);
		Mastered master = null;
		if(obj instanceof Iterated)
		{
			master = ((Iterated)obj).getMaster();
		}
		if(createStampMap != null)
		{
			createStampMap.remove(obj);
			if(master != null)
			{
				createStampMap.remove(master);
			}
		}
		
		if(modifyStampMap != null)
		{
			modifyStampMap.remove(obj);
			if(master != null)
			{
				modifyStampMap.remove(master);
			}
		}
	}
	
	public static void removeTimeStampFromTxnMap(WTCollection col) throws WTException
	{
		HashMap<Persistable, Timestamp> createStampMap = (HashMap<Persistable, Timestamp>) Transaction.getInContext(AbstractPersistableList.CREATE_STAMP_MAP_KEY, false, false);
		HashMap<Persistable, Timestamp> modifyStampMap = (HashMap<Persistable, Timestamp>) Transaction.getInContext(AbstractPersistableList.MODIFY_STAMP_MAP_KEY, false, false);
		
		// The copy already holds every member of col, and the loop adds each persistable again
		// together with its master. Duplicates are harmless because removing a key that is already
		// gone does nothing. Masters are included so their stamp entries are cleared along with
		// their iterations.
		WTCollection cols = new WTArrayList(col);
		Iterator colItr = col.persistableCollection().iterator();
		while(colItr.hasNext())
		{
			Object obj = colItr.next();
			cols.add(obj);
			if(obj instanceof Iterated)
			{
				Mastered master = ((Iterated)obj).getMaster();
				if(master != null)
				{
					cols.add(master);
				}
			}
		}
		
		if(createStampMap != null)
		{
			Iterator itr = cols.iterator();
			while(itr.hasNext())
			{
				createStampMap.keySet().remove(itr.next());
			}
		}
		
		if(modifyStampMap != null)
		{
			Iterator itr = cols.iterator();
			while(itr.hasNext())
			{
				modifyStampMap.keySet().remove(itr.next());
			}
		}
	}

	/**
	 * This method returns true if an object already exists in the system and must be updated on import.
	 *
	 *  NOTE: this method considers both records with Existing and NotMine tags for update.
	 */
	public static boolean isObjectForUpdate(IxbElement bo, Importer Importer)throws WTException
	{
		boolean objectForUpdate = false;

		IxTag tagObject = getTagFromObject(bo, IxTagType.NEW_EXISTING);
		if (tagObject != null)
		{
			// This is an exact, case-sensitive match. An element that is untagged or not
			// IxTaggable gives false.
			if (tagObject.getValue().equals("Existing") || tagObject.getValue().equals("NotMine"))
			{
				objectForUpdate = true;
			}
		}

		return objectForUpdate;
	}

	private static IxTag getTagFromObject(IxbElement bo, IxTagType tagType) throws WTException
	{
		IxTag tagObject = null;

		// If the input object is not an instance of IxTaggable, null value will be returned.
		if (bo instanceof IxTaggable)
		{
			tagObject = ((IxTaggable)bo).getTag(tagType);
		}

		return tagObject;
	}

	/**
	 * Returns true if the data object was not queried for tagging.
	 *
	 * @param bo The Ix/wt data object to inspect for the appropriate tag.
	 *
	 * @return Returns true if the data object was not queried for tagging.
	 *
	 * @throws  WTException
	 */
	public static boolean shouldQueryForObject(IxbElement bo, Importer Importer, IxTagType tagType)throws WTException
	{
		boolean objectForQuery = false;

		// An element that is not IxTaggable never has a tag, so it is always reported as needing a
		// query.
		IxTag tagObject = getTagFromObject(bo, tagType);
		if (tagObject == null)
		{
			objectForQuery = true;
		}

		return objectForQuery;
	}

	/**
	 * This method returns true if an object does not already exists in the system.
	 */
	public static boolean isObjectNew(IxbElement bo, Importer Importer)throws WTException
	{
		boolean objectNew = false;

		IxTag tagObject = getTagFromObject(bo, IxTagType.NEW_EXISTING);
		if (tagObject != null)
		{
			if (tagObject.getValue().equals("New"))
			{
				objectNew = true;
			}
		}

		return objectNew;
	}

	public static boolean isNewMaster(IxbElement bo, Importer Importer)throws WTException
	{
		boolean newMaster = false;

		IxTag tagObject = getTagFromObject(bo, IxTagType.MASTER_EXISTS);
		if (tagObject != null)
		{
			if (tagObject.getValue().equals("New"))
			{
				newMaster = true;
			}
		}

		return newMaster;
	}


	/**
	 * This method will add the Existing tag only if no such tag is present yet.
	 */
	public static void addExistingTagIfNotPresent(IxbElement bo)throws WTException
	{
		if (bo instanceof IxTaggable)
		{
			IxTaggable taggBo = (IxTaggable) bo;
			// An existing tag of this type, such as New, is never overwritten.
			if (taggBo.getTag(IxTagType.NEW_EXISTING) == null)
			{
				taggBo.addTag(new DefaultIxTag(IxTagType.NEW_EXISTING, "Existing"));
			}
		}
	}

	public static void setSkippedStatus(IxbElement bo, Importer Importer)throws WTException
	{
		// The element is recorded as ignored by its ufid. Only document wrappers also get the
		// SKIPPED status.
		Importer.getIgnoredObjects().add(bo.getValue("ObjectID/ufid"));
		if (bo instanceof IxbDocumentWrapper)
		{
			List orphanedDocs = new ArrayList(1);
			orphanedDocs.add(((IxbDocumentWrapper)bo).getOrginalDoc());
			Importer.setDocumentsStatus(orphanedDocs, IxbArtifactIXStatus.SKIPPED);
		}
	}

	/**
	 * Registers the ids of the elements whose persistables are not new, so
	 * that no link objects are created for them.
	 */
	public static void populateNotCreateLinkObjectsVector(ClassExporterImporter desiredImpHandler, WTList idaPersistablesList, List<ElementObjectPair> list, Importer Importer)throws WTException {
		// desiredImpHandler must be a ClassExporterImporterTemplate, or the cast throws
		// ClassCastException.
		ClassExporterImporterTemplate ixbToDelegate = (ClassExporterImporterTemplate)desiredImpHandler;
		// The two lists are read in parallel by index, so list needs at least as many entries as
		// idaPersistablesList. A null idaPersistablesList means nothing is registered.
		int listLeng = (idaPersistablesList == null) ? (0) : (idaPersistablesList.size());
		for (int ll=0; ll<listLeng; ll++)
		{
			ElementObjectPair pair = (ElementObjectPair)list.get(ll);
			Persistable persistable = idaPersistablesList.getPersistable(ll);

			boolean isLinkOnly = !ixbToDelegate.isObjectNew(persistable);
			IxbElement bo = pair.element;
			// The ufid is preferred and localId is the fallback, the same order as
			// findUniqueObjectId. An element with neither is skipped.
			String exportedObjUfid = bo.getValue("ObjectID/ufid");
			if (exportedObjUfid == null)
			{
				String localId = bo.getValue("ObjectID/localId");
				if (localId != null)
				{
					if (isLinkOnly)
					{
						Importer.addToNotCreateLinkObjects(localId);
					}
				}
			}
			else
			{
				if (isLinkOnly)
				{
					Importer.addToNotCreateLinkObjects(exportedObjUfid);
				}
			}
		}
	}

	/**
	 * Returns a reference to the domain with the given path, looked up by
	 * findDomain. If no such domain is found, the default domain of the
	 * container is used. If domainPath is null, null is returned.
	 */
	public static AdminDomainRef getDomainRef(String domainPath, WTContainerRef contRefToUse) throws WTException
	{
		AdminDomainRef adminRefToUse = null;

		if (domainPath != null)
		{
			// If no context has the path, the container's default domain is used. The result is
			// null only when that default is also null.
			AdministrativeDomain correctAdminDomain = findDomain(domainPath, contRefToUse);
			if (correctAdminDomain == null)
			{
				// Fall back to the default domain of the container.
				correctAdminDomain = contRefToUse.getReferencedContainer().getDefaultDomain();
			}

			if (correctAdminDomain != null)
			{
				adminRefToUse = AdminDomainRef.newAdminDomainRef(correctAdminDomain);
			}
		}

		return adminRefToUse;
	}

	/**
	 * Any lookup failure is logged and turned into null, so findDomain moves on to the next
	 * context instead of failing.
	 */
	private static AdministrativeDomain getDomain(String domainPath, WTContainerRef contRefToUse)
	{
		AdministrativeDomain retAdDomain = null;
		try
		{
			retAdDomain = (AdministrativeDomain) AdministrativeDomainHelper.manager.getDomain(domainPath, contRefToUse);
		}
		catch (Exception e)
		{
			log("Exception in getDomain(), domainPath=" + domainPath + "container= " + contRefToUse.getName());
			log(e.toString());
		}
		return retAdDomain;
	}

	/**
	 * The search order is the given container, then its parent, then the exchange container. A
	 * null path returns the container's default domain.
	 */
	public static AdministrativeDomain findDomain(String domainPath, WTContainerRef contRefToUse) throws WTException
	{
		AdministrativeDomain ad = null;
		if (domainPath == null)
		{
			// Get the default Domain.
			ad = contRefToUse.getReferencedContainer().getDefaultDomain();
		}
		else
		{
			// Look in the given context first
			ad = getDomain(domainPath, contRefToUse);
			if (ad == null)
			{
				// Check in parent context
				ad = getDomain(domainPath, contRefToUse.getParentRef());
			}
			if (ad == null)
			{
				// Check in site context
				ad = getDomain(domainPath, WTContainerHelper.getExchangeRef());
			}
		}
		return ad;
	}

	/**
	 * Queries the db for the objects matching wtobjs, using the import handler
	 * of the given type. If the query of the whole list fails, each element is
	 * queried on its own.
	 * 
	 * @param type
	 *            The type whose import handler is used. If there is no such
	 *            handler, an error is logged and an empty list is returned.
	 */
	public static List<IxbHndHelper.ElementObjectPair> getObjectsForTagging(List<IxbElement> wtobjs, String type, Importer Importer, String routineToPerform) throws WTException
	{
		List<IxbHndHelper.ElementObjectPair> idaPairs = new ArrayList<IxbHndHelper.ElementObjectPair>();

		ElementImporter elementImportHandler = (ElementImporter) Importer.getImportHandler(type);
		try
		{
			// With no handler the result is an empty list, and the per-element retry is never
			// reached.
			if (elementImportHandler == null)
			{
				LOGGER.error("There is no import handler for objectType : " + type);
			}
			else
			{
				idaPairs = performDBQueryForTagging(wtobjs, Importer, routineToPerform, elementImportHandler);
			}
		}
		catch (WTException | WTRuntimeException exception)
		{
			for (IxbElement wto : wtobjs)
			{
				List<IxbHndHelper.ElementObjectPair> listObj = null;
				try
				{
					List<IxbElement> listFunc = new ArrayList<>();
					listFunc.add(wto);
					listObj = performDBQueryForTagging(listFunc, Importer, routineToPerform, elementImportHandler);

				}
				catch (WTException | WTRuntimeException wte)
				{
					if (listObj == null)
					{
						listObj = new ArrayList<>();
					}
					listObj.add(new IxbHndHelper.ElementObjectPair(wto, null));

					LogHelper.devExcFinalize(exception, "Exception occurred during Pre-Import Tagging", Importer.getApplicationImportHandler());
				}
				idaPairs.addAll(listObj);
			}
		}

		return idaPairs;
	}

	private static List<ElementObjectPair> performDBQueryForTagging(List<IxbElement> wtobjs, Importer Importer, String routineToPerform, ElementImporter elementImportHandler) throws WTException
	{
		List<ElementObjectPair> idaPairs = new ArrayList<>();
		String handlerClassName = elementImportHandler.getClass().getName();
		Object o = null;
		// routineToPerform must exactly equal one of the two literal routine names, and the
		// handler must have the matching type. In every other case the returned list is empty.
		if(routineToPerform.equals("findAmongExistingObjects") && elementImportHandler instanceof ClassExporterImporterTemplate)
		{
			try( ProfilePoint profilePoint = ProfilePoint.profileAction("ProfAction_" + handlerClassName+
					"_IxbHndHelper_getObjectsForTagging_findAmongExistingObjects") )
			{
				List<ElementObjectPair> reobjs = ((ClassExporterImporterTemplate) elementImportHandler)._findAmongExistingObjects(wtobjs, Importer);
				if (reobjs != null && !reobjs.isEmpty())
				{
					idaPairs.addAll(reobjs);
				}
			}
		}
		if(routineToPerform.equals("getMaster") && elementImportHandler instanceof ExpImpForVersionedObject)
		{
			try( ProfilePoint profilePoint = ProfilePoint.profileAction("ProfAction_" + handlerClassName+
					"_IxbHndHelper_getObjectsForTagging_getMasters") )
			{
				List<ElementObjectPair> reobjs = ((ExpImpForVersionedObject) elementImportHandler).getMasters(wtobjs, Importer);
				if (reobjs != null && !reobjs.isEmpty())
				{
					idaPairs.addAll(reobjs);
				}
			}
		}
		return idaPairs;

	}

	public static Versioned getMatchingVersionedObject(Mastered master, IxbElement element, Importer Importer) throws WTException
	{
		Versioned versionedObject = null;
		if (master != null && element != null && Importer != null)
		{
			// Any other import method, or a null argument, returns null.
			if (Importer.getMethodOfImport().equals("LABEL_BASED_IMPORT"))
			{
				versionedObject = IXBVersionHelper.getMatchingVersion(master, element.getValue("versionInfo/versionId"));
			}
			else if(Importer.getMethodOfImport().equals("INDEX_BASED_IMPORT"))
			{
				versionedObject = IXBVersionHelper.getMatchingVersionPosition(master, element.getValue("versionInfo/versionPosition"));
			}
		}
		return versionedObject;
	}
	
	public static Map<Mastered, Map<IxbElement,Versioned>> getMatchingVersionedObject(Map<Mastered, List<IxbElement>> versionedObjectMap, Importer Importer) throws WTException
	{
		Map<Mastered, Map<IxbElement,Versioned>> masterVersionedListMap = new HashMap<>();
		if(versionedObjectMap.isEmpty())
		{
			return masterVersionedListMap;
		}
		
		Set<Map.Entry<Mastered, List<IxbElement>>> entrySet = versionedObjectMap.entrySet();
		
		// Any import method other than the two named ones returns an empty map.
		if (Importer.getMethodOfImport().equals("LABEL_BASED_IMPORT"))
		{
			Map<Mastered, Map<IxbElement, String>> masterVersionedMap = new HashMap<>();
			for (Map.Entry<Mastered, List<IxbElement>> entry : entrySet)
			{
				Map<IxbElement, String> versionedObjectList = new HashMap<>();
				for (IxbElement element : entry.getValue())
				{
					versionedObjectList.put(element, element.getValue("versionInfo/versionId"));
				}
				masterVersionedMap.put(entry.getKey(), versionedObjectList);
			}
			masterVersionedListMap = IXBVersionHelper.getMatchingVersion(masterVersionedMap);
		} 
		else if (Importer.getMethodOfImport().equals("INDEX_BASED_IMPORT"))
		{
			Map<Mastered, Map<IxbElement, Integer>> masterVersionedMap = new HashMap<>();
			for (Map.Entry<Mastered, List<IxbElement>> entry : entrySet)
			{
				Map<IxbElement, Integer> versionedObjectList = new HashMap<>();
				for (IxbElement element : entry.getValue())
				{
					// Each element must carry a numeric versionPosition, or Integer.valueOf throws
					// NumberFormatException.
					versionedObjectList.put(element, Integer.valueOf(element.getValue("versionInfo/versionPosition")));
				}
				masterVersionedMap.put(entry.getKey(), versionedObjectList);
			}
			masterVersionedListMap = IXBVersionHelper.getMatchingVersionPosition(masterVersionedMap);
		}
		return masterVersionedListMap;
	}

	/**
	 * This method spawns a queued method on the commonProcessQueue to clean up IXB_EXISTING_OBJECT_INFO records from the database.
	 *
	 * @param  context [in] value for which to clean up the database
	 * @param  subcontext [in] value for which to clean up the database
	 */
	public static void cleanUpExistingObjRefsInBackground(ObjectReference context, ObjectReference subcontext) throws WTException
	{
		//turn off enforced access to allow for the creation of commonProcessQueue (if does not already exist)
		boolean previousAccess = SessionServerHelper.manager.setAccessEnforced(false);
		// The finally block restores the previous access-enforcement setting even if creating the
		// queue or adding the entry throws.
		try
		{
			ProcessingQueue queue = QueueHelper.manager.getQueue("commonProcessQueue");
			if (queue == null)
			{
				queue = QueueHelper.manager.createQueue("commonProcessQueue", true);
				if(queue == null)
				{
					throw(new WTException("commonProcessQueue creation failed"));
				}
			}
			WTPrincipal principal = SessionHelper.manager.getAdministrator();
			// The queue calls cleanUpExistingObjRefsInBatch by name with two String parameters.
			// That method's name and signature must keep matching these arguments. A null
			// reference is passed as a null id.
			queue.addEntry(principal, "cleanUpExistingObjRefsInBatch", IxbHndHelper.class.getName(), new Class[] { String.class, String.class }, new Object[] { context == null ? null : context.getObjectId().getStringValue(),
					subcontext == null ?
							null : subcontext.getObjectId().getStringValue() });
		}
		finally
		{
			SessionServerHelper.manager.setAccessEnforced(previousAccess);
		}
	}

	/**
	 * This method is used by the queued cleanUpExistingObjRefsInBackground to clean up IXB_EXISTING_OBJECT_INFO records from the database.
	 *
	 * @param  context [in] value for which to clean up the database
	 * @param  subcontext [in] value for which to clean up the database
	 */
	public static void cleanUpExistingObjRefsInBatch(String context, String subcontext) throws WTException
	{
		// Returns early when both filters are null, so this method never issues a delete without
		// any condition.
		if (context == null && subcontext == null)
		{
			return;
		}

		DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
		try
		{
			deleteBatchSpec.setTarget(new ClassTableExpression(IxExistingObjectInfo.class));

			if (context != null)
			{
				deleteBatchSpec.appendWhere(new SearchCondition(IxExistingObjectInfo.class, "context", "=", context), LogicalOperator.AND);
			}
			if (subcontext != null)
			{
				deleteBatchSpec.appendWhere(new SearchCondition(IxExistingObjectInfo.class, "subContext", "=", subcontext), LogicalOperator.AND);
			}
		} catch (WTPropertyVetoException e)
		{
			throw (new WTException(e));
		}

		PersistenceServerHelper.manager.execute(deleteBatchSpec);
	}

	



}
