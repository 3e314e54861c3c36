package wt.ixb.publicforhandlers;
import com.ptc.core.meta.common.FloatingPoint;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import org.apache.log4j.Logger;
import wt.access.accessResource;
import wt.admin.AdminDomainRef;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.IxbHndCommonHelper;
import wt.facade.ixb.IxbHndHelperConstants;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTList;
import wt.fc.collections.WTValuedHashMap;
import wt.folder.Folder;
import wt.folder.FolderException;
import wt.folder.FolderHelper;
import wt.folder.Foldered;
import wt.inf.container.ContainerPathException;
import wt.inf.container.ContainerSpec;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.inf.library.WTLibrary;
import wt.ixb.archive.ArchiveHelper;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.imp.IgnorableElementsHolder;
import wt.log4j.LogR;
import wt.org.GenericDirectoryContextProvider;
import wt.org.OrganizationOwned;
import wt.org.OrganizationServicesHelper;
import wt.org.WTOrganization;
import wt.org.WTOrganizationIdentifier;
import wt.pdmlink.PDMLinkProduct;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionServerHelper;
import wt.units.FloatingPointWithUnits;
import wt.util.InstalledProperties;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.VersionControlHelper;
import wt.vc.Versioned;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * This source file defines Helper methods to be used by Import handlers.
 * It extends the common functionality with import/export specific methods.
 */

public class IxbHndHelper extends IxbHndCommonHelper implements IxbHndHelperConstants {

	private static final Logger LOGGER = LogR.getLogger(IxbHndHelper.class.getName());
	
	/**
	 * It is a holder class that associates an element with any object.
	 * This class is used not to store, but to only identify an element and the object associated with it
	 */
	public static class ElementObjectPair {
		
		/**
		 * The element 
		 */
		public IxbElement element;
		
		/**
		 * The object associated with the corresponding element
		 */
		public Object object;
		
		public ElementObjectPair() {
		}

		public ElementObjectPair(IxbElement element, Object object) {
			this.element = element;
			this.object = object;
		}		
	}


	/**
	 * An utility method to get a mapping of the given {@link IxbElement}s to the actual {@link Mastered} objects found in PS
	 * @param persistableClass Class to be queried
	 * @param elsToBeProcess Elements with the details (number, organization) of their master objects
	 * @param property Attribute that is compared with the number
	 * @param containerRef containerRef Container Ref to get the target container
	 * @param importer Importer
	 * @return Map of {@link IxbElement} and {@link Mastered}
	 * @throws WTException
	 */
	@SuppressWarnings("rawtypes")
	public static Map<IxbElement, Mastered> getMasterObjectsOfNumbers(Class persistableClass, Map<IxbElement, MasterObjectDetails> elsToBeProcess, String property,  WTContainerRef containerRef, Importer importer)
			throws WTException {

		// Every element handed in ends up as a key of this map, mapped to its master or to null;
		// an empty input returns this empty map rather than null.
		Map<IxbElement, Mastered> elsProcessedWithRealObj = new HashMap<IxbElement, Mastered>();
		if (elsToBeProcess.isEmpty())
			return elsProcessedWithRealObj;
		Map<String, List<IxbElement>> masterObjectDetailsMap = new HashMap<String, List<IxbElement>>();
		// Number conditions are batched into one query per 1000 elements, so 2500 elements give
		// three queries of 1000, 1000 and 500 conditions.
		final int MAX_QUERY_ROWS = 1000;
		try {
			QuerySpec qs = null;
			Set<IxbElement> ixelList = elsToBeProcess.keySet();
			Set<IxbElement> ixelListCopy = new HashSet<IxbElement>();
			int index = 0;
			for (Iterator<IxbElement> iterator = ixelList.iterator(); iterator.hasNext(); index++) {
				// index counts the elements taken from the iterator, so a new QuerySpec is started
				// at 0, 1000, 2000 and so on.
				if (index % MAX_QUERY_ROWS == 0) {
					// ixelListCopy holds only the current batch, so that after its query the
					// unmatched elements of that batch can be mapped to null.
					ixelListCopy = new HashSet<IxbElement>();
					qs = new QuerySpec(persistableClass);
					// For contained classes the search is limited to the namespace container
					// derived for the class from the given container, not to the given container
					// itself.
					if (WTContained.class.isAssignableFrom(persistableClass)) {
						ContainerSpec containerSpec = new ContainerSpec();
						WTContainerRef targetCtrRef = importer.newWTContainerRef(
								WTContainerHelper.service.getNamespace(persistableClass, containerRef.getContainer()));
						log("Namespace for container " + getPathOfContainer(containerRef) + "and class "
								+ persistableClass.getName() + " is " + getPathOfContainer(targetCtrRef));
						containerSpec.addSearchContainer(targetCtrRef);
						containerSpec.setFilterByNamespace(true);
						qs.setAdvancedQueryEnabled(true);
						qs.appendWhere(WTContainerHelper.getWhereContainerIn(containerSpec, persistableClass), 0);
						qs.appendAnd();
						// This open paren groups all number conditions of the batch, so the OR
						// chain stays under the container condition.
						qs.appendOpenParen();
					}
				}
				IxbElement element = iterator.next();
				ixelListCopy.add(element);
				MasterObjectDetails mocStrings = elsToBeProcess.get(element);
				String number = mocStrings.getNumber();
				// Several elements may carry the same number; all of them are kept so that one
				// found master is mapped to each of them.
				List<IxbElement> elements = masterObjectDetailsMap.get(number);
				if (elements == null) {
					elements = new ArrayList<IxbElement>();
					masterObjectDetailsMap.put(number, elements);
				}
				elements.add(element);

				// A failed number integrity check is tolerated when a number conflict resolver is present;
				// the element is then mapped to null
				boolean validateNumber = false;
				try {
					validateNumber = checkIntegrityAttributeXml(number, "number");
				} catch (LogHelper.IxbException ixbException) {
					if (!isNumberConflictResolverPresent()) {
						throw ixbException;
					}
				}
				if (!validateNumber) {
					elsProcessedWithRealObj.put(element, null);
					continue;
				}
				SearchCondition sc = null;
				SearchCondition scNumber = null;
				WTOrganization wtOrg = mocStrings.getOrg();
				// The organization condition is added only for organization owned classes whose
				// element has an organization; otherwise the number alone is matched.
				if (OrganizationOwned.class.isAssignableFrom(persistableClass) && wtOrg != null) {
					long oid = PersistenceHelper.getObjectIdentifier(wtOrg).getId();
					sc = new SearchCondition(persistableClass, "organizationReference.key.id",
							"=", oid);
				}
				scNumber = new SearchCondition(persistableClass, property, "=", number, false);
				qs.appendOpenParen();
				if (sc != null) {
					qs.appendWhere(sc);
					qs.appendAnd();
				}
				qs.appendWhere(scNumber);
				qs.appendCloseParen();
				// OR joins the conditions, except after the last element of the whole set or the
				// last element of a batch, such as index 999.
				if (!(!iterator.hasNext() || (index + 1) % MAX_QUERY_ROWS == 0)) {
					qs.appendOr();
				}
				// The query runs only at the end of a batch (index 999, 1999, ...) or after the
				// last element; otherwise conditions keep being collected.
				if (!(index != 0 && (index + 1) % MAX_QUERY_ROWS == 0 || !iterator.hasNext())) {
					continue;
				}
				qs.appendCloseParen();
				log("getMasterObjectOfNumber query : " + qs.toString());
				QueryResult qr = PersistenceHelper.manager.find(qs);
				while (qr.hasMoreElements()) {
					Mastered masteredObject = (Mastered) qr.nextElement();
					Class<?> currentClass = masteredObject.getClass();
					// Only objects of exactly the queried class are mapped; subclass instances
					// that match the query are only logged.
					if (currentClass.equals(persistableClass)) {
						// getNumber is looked up on the concrete class, and its result keys back
						// into masterObjectDetailsMap, so matching is on the exact number string.
						Method m = currentClass.getMethod("getNumber");
						String result = (String) m.invoke(masteredObject);
						List<IxbElement> elementsList = masterObjectDetailsMap.get(result);
						if (elementsList != null) {
							for (IxbElement e : elementsList) {
								elsProcessedWithRealObj.put(e, masteredObject);
							}
						}
					} else if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Found object " + getDisplayIdentityForIxb(masteredObject)
								+ "of the same identity in subclass: " + masteredObject.getClass() + " of target class "
								+ persistableClass);
						LOGGER.debug("This may result in uniqueness error!!!");
					}
				}
				// Elements of this batch with no matching master are mapped to null.
				Set<IxbElement> temp = new HashSet<IxbElement>(ixelListCopy);
				temp.removeAll(elsProcessedWithRealObj.keySet());
				for (IxbElement e : temp)
					elsProcessedWithRealObj.put(e, null);
			}
			return elsProcessedWithRealObj;
		} catch (Exception e) {
			// The exception is passed to LogHelper.devExc; if that returns, the method returns
			// null instead of a partial map.
			LogHelper.devExc(e, "getMasterObjectOfNumber: class=<" + persistableClass.getName() + ">");
		}
		return null;
	}

	/**
	 * Of these fields, getMasterObjectsOfNumbers reads only the number and the organization.
	 */
	static class MasterObjectDetails {
		private Class masterObjectClassName;
		private String number;
		private WTContainerRef containerRef;
		private WTOrganization org;

		public Class getMasterObjectClassName() {
			return masterObjectClassName;
		}

		public void setMasterObjectClassName(Class masterObjectClassName) {
			this.masterObjectClassName = masterObjectClassName;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public WTContainerRef getContainerRef() {
			return containerRef;
		}

		public void setContainerRef(WTContainerRef containerRef) {
			this.containerRef = containerRef;
		}

		public WTOrganization getOrg() {
			return org;
		}

		public void setOrg(WTOrganization org) {
			this.org = org;
		}

	}


	/**
	 * The link end is identified by its ufid, falling back to localId; the not-create list is
	 * consulted only when isCheckForOnlyNotCreate is true.
	 */
	public static boolean isLinkIgnored(IxbElement ele, Importer importer, String refobjName, boolean isCheckForOnlyNotCreate) throws WTException {
		IxbElement refobjel = ele.getElement(refobjName);

		Vector<String> ignoredVector = importer.getIgnoredObjects();
		Vector<String> onlyNotCreateVector = importer.getNotCreateLinkObjects();

		String refNewUfid = refobjel.getValue("ufid");
		if (refNewUfid == null) {
			refNewUfid = refobjel.getValue("localId");
		}

		return (ignoredVector.contains(refNewUfid) || (onlyNotCreateVector.contains(refNewUfid) && isCheckForOnlyNotCreate));
	}


	/**
	 * An utility method to get the object referenced by the end element in the given link element of the source object
	 * The link element (referred by <code>refObjName</code>) present in the source object will contain an end element describing the other end of the link
	 * This end element can either exist in the Importing XML, or in the target system (PS)
	 * See to it that a link element, say refObjName, in a source IxbElement would look like this :<br/>
	 * <pre>
	 * &lt;multiStateObjectList&gt;
	 * 	&lt;learnCycleObject&gt;
	 * 	...
	 * 	&lt;/learnCycleObject&gt;
	 * &lt;/multiStateObjectList/&gt;
	 * </pre>
	 *
	 * This will be obtained as :	<code> IxbElement refObjEl = element.getElement("multiStateObjectList");</code>
	 * So a <code>refObjName</code> parameter here will be "multiStateObjectList"
	 *
	 * @param element Source IxbElement
	 * @param importer Importer
	 * @param refObjName Name of link element which contains the {@link IxbElement} describing the other end of link i.e., end element
	 * @param importFlag boolean value indicates whether the object can be imported or not
	 * @param class1 name of class for the end of the link
	 *
	 * @return Object present in the target system which is at the other end of the link
	 * @throws WTException
	 *
	 * @deprecated Use {@link #getEndOftheLink(List, Importer,String, boolean, Class) getEndOftheLink} instead
	 *
	 */
	@Deprecated
	public static Persistable getEndOftheLink(IxbElement element, Importer importer, String refObjName, boolean importFlag, Class class1) throws WTException {
		// Delegates to the list form; returns null when that returns null or has no entry for the
		// element.
		Object objRef = null;
		List<IxbElement> lstElement = new ArrayList<IxbElement>();
		lstElement.add(element);

		@SuppressWarnings("unchecked")
		Map<IxbElement, Persistable> hmObjRef = getEndOftheLink(lstElement, importer, refObjName, importFlag, class1);

		if (hmObjRef != null) {
			objRef = hmObjRef.get(element);
		}

		return (Persistable)objRef;
	}


	/**
	 * An utility method to get the map of source element and the object referenced by the end element in the given link element
	 * from the corresponding source object
	 * The link element (referred by <code>refObjName</code>) present in the source object will contain an end element describing the other end of the link
	 * This end element can either exist in the Importing XML, or in the target system (PS)
	 * See to it that a link element, say refObjName, in a source IxbElement would look like this :<br/>
	 * <pre>
	 * &lt;multiStateObjectList&gt;
	 * 	&lt;learnCycleObject&gt;
	 * 	...
	 * 	&lt;/learnCycleObject&gt;
	 * &lt;/multiStateObjectList/&gt;
	 * </pre>
	 *
	 * This will be obtained as :	<code> IxbElement refObjEl = element.getElement("multiStateObjectList");</code>
	 * So a <code>refObjName</code> parameter here will be "multiStateObjectList"
	 *
	 * @param lstElements List of source IxbElement
	 * @param importer Importer
	 * @param refObjName Name of link element which contains the {@link IxbElement} describing the other end of link i.e., end element
	 * @param importFlag boolean value indicates whether the object can be imported or not
	 * @param class1 name of class for the end of the link
	 *
	 * @return Map of Source IxbElement and Object present in the target system which is at the other end of the link
	 * @throws WTException
	 *
	 */
	public static Map<IxbElement, Persistable> getEndOftheLink(List<IxbElement> lstElements, Importer importer, String refObjName, boolean importFlag, Class class1) throws WTException {

		Map<IxbElement, Persistable> hmResult = null;

		// Returns null, not an empty map, when the list is null or empty, or the importer or
		// refObjName is null.
		if (lstElements != null && !lstElements.isEmpty() && importer != null && refObjName != null) {
			hmResult = new HashMap<IxbElement, Persistable>();
			Map<IxbElement, IxbElement> hmEndElements = new HashMap<IxbElement, IxbElement>();

			for (IxbElement element : lstElements) {
				IxbElement element2 = element.getElement(refObjName);
				IxbElement objRefEl = element2;
				String ufid = objRefEl.getValue("ufid");
				boolean isUfid = true;
				if (ufid == null) {
					ufid = objRefEl.getValue("localId");
					isUfid = false;
				}
				Object objectRef = null;
				IxbElement endElement = null;
				// With a ufid, or when importing is allowed, the end element is resolved through
				// the importer; a localId-only reference without importFlag uses the link element
				// itself.
				if(isUfid || importFlag) {
					endElement = importer.getElementForEndOfLink(element2, ufid);
				}
				else {
					endElement = element2;
				}

				// A localId-only reference with importFlag is looked up as a master by number, in
				// the target container or in the container mapped from the element's
				// "<refObjName>_CONTAINER_PATH" value.
				if (!isUfid && importFlag) {
					WTContainerRef wtcontRef = importer.getTargetContainerRef();
					String containerPath = element.getValue(refObjName + "_CONTAINER_PATH");

					if (containerPath != null) {
						Hashtable<String, WTContainerRef> hashtable = importer.getContainerMapping();
						if (hashtable != null) {
							WTContainerRef refTemp = hashtable.get(containerPath);
							if (refTemp != null) {
								wtcontRef = refTemp;
							}
						}
					}

					objectRef = getMasterObject(class1, "number", ufid, wtcontRef);
					hmResult.put(element, (Persistable)objectRef);
				}
				else {
					// Keyed by end element: if two source elements give equal end elements, only
					// the last source stays in this map.
					hmEndElements.put(endElement, element);
				}
			}

			List<IxbElement> lstEndElements = new ArrayList<IxbElement>(hmEndElements.keySet());
			Map<IxbElement, Persistable> targetAssociatedList = getObjectByObjectReferenceElement(lstEndElements, importer);

			Set<Map.Entry<IxbElement, Persistable>> anEntrySet = targetAssociatedList.entrySet();
			Iterator<Map.Entry<IxbElement, Persistable>> iterator = anEntrySet.iterator();
			while (iterator.hasNext()) {
				Map.Entry<IxbElement, Persistable> entry = iterator.next();

				// Translates the resolved end element back to the source element that referenced
				// it.
				IxbElement element = hmEndElements.get(entry.getKey());

				hmResult.put(element, entry.getValue());
			}
		}

		return hmResult;
	}


	/**
	 * Get the Container Reference for the IxbElement.
	 * In an archive restore context the container is taken from the container oid or path in the xml.
	 * Otherwise the cached container of the master is used first, then the mapped container,
	 * then the target container of the importer, the container path from the xml
	 * and finally the container mapping.
	 *
	 * @param ixe IxbElement
	 * @param importer Importer
	 *
	 * @return WTContainerRef
	 * @throws WTException
	 */
	public static WTContainerRef getContainerRefFromImporter(IxbElement ixe, Importer importer) throws WTException {

		WTContainerRef cref = null;
		WTContainerRef masterCref = null;
		String masterUfid = ixe.getValue("masterUfid");
		if (masterUfid != null) {
			masterCref = importer.getCachedMasterContainerRef(masterUfid);
		}
		
		String containerPath = ixe.getValue("objectContainerPath");
		// In an archive restore the importer's target container is not used; a container oid in
		// the xml takes precedence over the container path.
		if(ArchiveHelper.isArchiveRestoreContext(importer)) { //object being imported by ObjectArchive
			// Do not use given target container ref. Get container using path or object ref.
			String container = ixe.getValue("objectContainerOid");
			if(container != null) {
				cref = importer.newWTContainerRef(getObjectIdentifierOfString(container));
			}
			else if (containerPath!= null) {
				cref = importer.getContainerRefFromPath(containerPath );
			}
			// When the master's cached container differs from the one in the xml, the master's
			// container wins.
			if(masterCref != null){
				if(!cref.equals(masterCref)){
					LogHelper.devLog("The context of master does not match with context in the xml");
					cref = masterCref;
				}
				
			}
		}else{
			// Outside a restore the order is: master cache, mapped container, target container,
			// xml path when isUseContainerFromXML, then the container mapping.
			if(masterCref != null){
				return masterCref;
			}
			
			//Get the mapping 
			WTContainerRef mappedCon = getMappedContainer(ixe, importer);
			if (mappedCon != null) {
				return mappedCon;
			}
			
			//Setting target container as default
			cref = importer.getTargetContainerRef();
    
			//setting container info from xml as target - default 
			if (importer.isUseContainerFromXML()) {
				if(containerPath != null && !"".equalsIgnoreCase(containerPath)){
					cref = importer.getContainerRefFromPath(containerPath );
				}
			}
			
			//setting cross context linking
			Hashtable<String, WTContainerRef> hashtable = importer.getContainerMapping();
			// The container mapping is applied last, so it overrides both the target container and
			// the xml path.
			if (containerPath != null && hashtable != null) {
				WTContainerRef refTemp = (WTContainerRef) hashtable.get(containerPath);
				if (refTemp != null) {
					cref = refTemp;
				}
			} 
		}
     
     // A missing container is reported as user error "container_ref_not_found" with the container
     // path.
     if(cref == null){
    	LogHelper.userError("container_ref_not_found", new Object[]{containerPath});
     }

		return cref;
	}

	/**
	 * getMappedContainer is used to get the mapped conatainer 
	 * from the xml
	 * @param ixe
	 * @param importer Importer
	 * @return WTContainerRef
	 * @throws WTException
	 */
	public static WTContainerRef getMappedContainer(IxbElement ixe, Importer importer)throws WTException{
		
		WTContainerRef cref = null;
		// Without mapping needed on the importer this always returns null.
		if (importer.isNeedMapping()) {
			String containerPath = ixe.getValue("objectContainerPath");
			if (containerPath == null)
				return null;
			String publicCon = WTMessage.getLocalizedMessage(accessResource.class.getName(),"18");
			// A path equal to localized message "18" of accessResource is not mapped; null is
			// returned.
			if (containerPath.equalsIgnoreCase(publicCon))
				return cref;
			try {
				cref = importer.getContainerRefFromPath(containerPath);
			} catch (ContainerPathException e) {
				// if container is not mapped then skip the error found while obtaining it in this method
			}
		}
		return cref;
	}
	
	/**
	 * Returns the path of the container.
	 *
	 * @return Name
	 * @throws WTException
	 */
	public synchronized static String getPathOfContainer(WTContainerRef containerRef) throws WTException {

		// Access enforcement is switched off so the path can be read regardless of the session
		// user's rights, and restored in finally even if getPath throws.
		boolean oldSetting = SessionServerHelper.manager.setAccessEnforced(false);
		try {
			return WTContainerHelper.getPath(containerRef);
		} finally {
			SessionServerHelper.manager.setAccessEnforced(oldSetting);
		}
	}


	/**
	 * Returns a reference to the WTContainer whose path has been specified
	 * @param path Path of the container
	 *
	 * @return  WTContainerRef
	 * @throws WTException
	 */
	@Deprecated
	public static WTContainerRef getContainerOfPath(String path) throws WTException {
		log("getContainerOfPath() : path = " + path);
		return WTContainerHelper.service.getByPath(path);
	}


	/**
	 * Find whether PDMLink is installed and the given
	 * container is a PDMLink Product or Library
	 *
	 * @param wtContainerRef
	 * @return boolean
	 */
	public static boolean isRunningInPDMLink(WTContainerRef wtContainerRef) {
		WTContainer wtContainer = wtContainerRef.getContainer();
		// True only when PDMLink is installed and the container is a product or a library.
		if (InstalledProperties.isInstalled("Windchill.PDMLink")) {
			if (wtContainer instanceof PDMLinkProduct || wtContainer instanceof WTLibrary) {
				return true;
			}
		}
		return false;
	}


  /**
   * Returns a string representing the global identity of the owning organization of an object.
   * The string actually represents a "WTOrganizationIdentifier" of the organization.
   * Use method "getOrganizationByGlobalOrgId" to get the actual object.
   *
   * @param object The object in question.
   * @return  Org ID string. If there is no organization to the object the value is " ((null))".
   *
   * @see #getOrganizationByGlobalOrgId(String)
   */
  public static String getGlobalOrgIdForObject(OrganizationOwned object) {
    String result = " ((null))";

    WTOrganization org = object.getOrganization(); // Can be null.
    if (org != null) {
      result = getGlobalOrgIdForOrg(org);
    }

    return result;
  }


  /**
   * Returns a string representing the global identity of an organization.
   * The string actually represents a "WTOrganizationIdentifier" of the organization.
   * Use method "getOrganizationByGlobalOrgId" to get the actual object.
   * @param org    The organization.
   * @return String
   *
   * @see #getOrganizationByGlobalOrgId(String)
   */
  public static String getGlobalOrgIdForOrg(WTOrganization org) {
    // " ((null))" is returned when the organization, its identifier, its coding system or its
    // unique id is null.
    String result = " ((null))";

    if (org != null) {
      WTOrganizationIdentifier orgId = org.getOrganizationIdentifier();
      if (orgId != null) {
        String scheme = orgId.getCodingSystem();
        String oid = orgId.getUniqueIdentifier();
        if (scheme != null && oid != null) {
          // E.g. coding system "ABC" and id "42" give "ABC$42", the form getGlobalOrgIdOfString
          // splits again.
          result = scheme + '$' + oid;
        }
      }
    }

    return result;
  }


  /**
   * Gets organization of the input string.
   *
   * @param  name Name of the organization
   * @return  <code>WTOrganization</code>
   * @exception  WTException
   */
  public static WTOrganization getWTOrganizationByName(String name) throws WTException {
    WTOrganization orgObj = null;

    String defSvc = OrganizationServicesHelper.manager.getDefaultDirectoryService();
    // The lookup is restricted to the default directory service.
    GenericDirectoryContextProvider contextProvider = new GenericDirectoryContextProvider(new String[]{defSvc});
    orgObj =  OrganizationServicesHelper.manager.getOrganization(name, contextProvider);
    if(null!=orgObj)
    	log("Found the organization by the name <" + name + ">");

    return orgObj;
  }


  /**
   * Returns a WTOrganization corresponding to an identifier.
   *
   * @param orgId    Identifier string of the organization. This must be
   *                 a result of the function "getGlobalOrgIdForOrg".
   *
   * @return  Organization.
   *
   * @exception  WTException
   *
   * @see #getGlobalOrgIdForOrg(WTOrganization)
   */
  public static WTOrganization getOrganizationByGlobalOrgId(String orgId) throws WTException {
    return getOrganizationByGlobalOrgId(getGlobalOrgIdOfString(orgId));
  }


  /**
   * Returns a WTOrganization corresponding to an identifier.
   *
   * @param orgId    Identifier of the organization.
   *
   * @return  Organization.
   *
   * @exception  WTException
   *
   * @see #getOrganizationByGlobalOrgId(String)
   */
  public static WTOrganization getOrganizationByGlobalOrgId(WTOrganizationIdentifier orgId) throws WTException {
    return OrganizationServicesHelper.getOrganizationByOrgId(orgId);
  }


  /**
   * Returns a WTOrganizationIdentifier corresponding to an string.
   *
   * @param orgId    Identifier string of the organization.
   *
   * @return  Identifier.
   *
   * @exception  WTException
   *
   * @see #getGlobalOrgIdForObject(OrganizationOwned)
   */
  public static WTOrganizationIdentifier getGlobalOrgIdOfString(String orgId) throws WTException {
    log("getGlobalOrgIdOfString: " + orgId);
    WTOrganizationIdentifier result = null;

    if (orgId != null) {
      // $ separates the coding scheme and the identity.
      int i = orgId.lastIndexOf('$');
      // i < 1 covers both a missing '$' and a leading one.
      if (i < 1 || i > orgId.length() - 1) {
        LogHelper.userError("invalid_org_id_format", orgId);
      }
      String scheme = orgId.substring(0, i);
      String oid = orgId.substring(i+ 1);

      result = WTOrganizationIdentifier.newWTOrganizationIdentifier();
      try {
        result.setCodingSystem(scheme);
        result.setUniqueIdentifier(oid);
      } catch (Exception e) {
        // A failure in the setters is only logged; the identifier is returned as far as it was
        // set.
        LogHelper.devExc(e, "");
      }
    }

    return result;
  }

  /**
   * <p>
   * Checks if a given xml element should be ignored during action "modify" or not.
   *
   * @param object Persistable object
   * @param ixbElement IxbElement
   * @param importer {@link Importer}
   *
   * @return True if attribute should be ignored.
   */
  public static boolean shouldIgnoreAttributeConflict(Object object, IxbElement ixbElement, Importer importer) throws WTException {
    return IgnorableElementsHolder.canIgnoreConflict(object, ixbElement, importer);
  }


  /**
   * <p>
   * Checks if a given xml element should be ignored during action "modify" or not.
   *
   * @param object Persistable object
   * @param element IxbElement
   * @param elementName Attribute element name as in BO xml mapping file
   * @param importer {@link Importer}
   *
   * @return True if attribute should be ignored.
   */
  public static boolean shouldIgnoreAttributeConflict(Object object, IxbElement element, String elementName, Importer importer) throws WTException {
    // The container is resolved by getContainerRefFromImporter, so the same precedence rules
    // apply.
    return IgnorableElementsHolder.canIgnoreConflict(object, element.getElement(elementName), getContainerRefFromImporter(element, importer));
  }
  
  public static boolean shouldIgnoreAttribute(IxbElement ixe, String elementName, WTContainerRef cRef)throws WTException{
    // No object is passed, so only the element and the container take part in the check.
    return IgnorableElementsHolder.canIgnoreConflict(null, ixe.getElement(elementName), cRef);
  }


  /**
   * Returns the execution action name for the given {@link IxbElement}.
   * In an archive restore context the action is "Restore".
	 *
	 * @param ele {@link IxbElement}
	 * @param importer {@link Importer}
	 * @return Action name as string
	 * @throws WTException
	 */
	public static String getActionName(IxbElement ele, Importer importer) throws WTException {
		String actionName = "";
		// In an archive restore the action is always "Restore", whatever the xml says.
		if(ArchiveHelper.isArchiveRestoreContext(importer)){
			actionName = "Restore";
		} else {
			actionName = getActionName(ele, false);
		}
		return actionName;
	}


  /**
   * @deprecated Use {@link #getActionName(IxbElement, boolean)}
   */
	@Deprecated
  public static String getActionName(IxbElement ele) throws WTException {
    return getActionName(ele, false);
  }


  /**
   * Returns the execution action name for the given {@link IxbElement}.
   *
   * @param ele {@link IxbElement}
   * @param isExport If method is called from export context. If true, it has special handling of null action.
   *
   * @return Action name as string
   *
   * @throws WTException
   */
  public static String getActionName(IxbElement ele, boolean isExport) throws WTException {
    String elementName = "actionInfo/action";
    String actionName = ele.getValue(elementName);
    if (actionName == null) {
      // A missing action defaults to "Export_NoAction" when exporting and to "PickExistingObject"
      // when importing.
      actionName = isExport ? "Export_NoAction" : "PickExistingObject";
    }
    return actionName;
  }


	/**
	 * Checks the property "wt.ixb.import.changeFolderAsInXML" to allow moving of location of object according to XML.
	 * The default value is false.
	 * Calls changeFolder method with the same persistable object.
	 *
	 * @param persistable Object
	 * @param ele {@link IxbElement}
	 * @param importer {@link Importer}
	 * @return Persistable object
	 * @throws WTException
	 */
	public static Persistable moveLocationIfNecessary(Persistable persistable, IxbElement ele, Importer importer) throws WTException {
		// The property defaults to false; a value in the importer's general context, when present,
		// overrides it.
		boolean canChangeFolder = getIxbProperty("wt.ixb.import.changeFolderAsInXML", false);
		Boolean changeLoc = (Boolean) importer.generalContext.get("changeFolderAsInXML");
		if(changeLoc != null)
			canChangeFolder = changeLoc;
		log("moveLocationIfNecessary = " + canChangeFolder);
		if (canChangeFolder && persistable instanceof wt.folder.Foldered) {
			WTContainerRef wcref = IxbHndHelper.getContainerRefFromImporter(ele, importer);
			String domainName = ele.getValue("domainName");
			// A domain shown as "(Secured information)" is replaced by the default domain of the
			// object's container.
			if ("(Secured information)".equals(domainName)) {
				domainName = wcref.getReferencedContainer().getDefaultDomain().getName();
			}
			String folderPath = getFolderPathWithReplacedCabinet(ele, wcref, importer, true);

			// A null or empty folder path leaves the object where it is.
			if (folderPath != null && !folderPath.isEmpty()) {
				Folder folder = IxbHndHelper.getFolder(folderPath, IxbHndHelper.getDomainRef(domainName,
						wcref), wcref);
				log("Moving location of object to " + folder);
				try {
					persistable = FolderHelper.service.changeFolder((Foldered)persistable, folder);
				} catch (FolderException fexp) {
					String fexpMsg = fexp.getLocalizedMessage(false);
					LogHelper.IxbUserException ixe = new LogHelper.IxbUserException(fexpMsg);
					ixe.setStackTrace(fexp.getStackTrace());
					LogHelper.devExc(ixe, fexpMsg);
				}
			}
		}
		return persistable;
	}


	/**
	 * Checks the property "wt.ixb.import.changeFolderAsInXML" to allow moving of location of object according to XML.
	 * Collects the folders to be changed and then performs a batch updation after scanning through all the {@link Persistable}s loaded.<br/><br/>
	 * The batch variant of changeFolder accepts a {@link WTValuedHashMap}, hence we use it
	 * unlike the case of the same method in {@link IxbHndHelper#moveLocationIfNecessary(Persistable, IxbElement, Importer)}
	 * which invokes the method with a simple {@link Persistable} and a {@link Folder}.
	 *
	 * @param persistableList List of persistables
	 * @param eleObjPairList List of {@link ElementObjectPair}s corresponding to {@link IxbElement}s from which the {@link Persistable}s in persistableList are loaded
	 * @param importer {@link Importer}
	 * @return List of Persistables
	 * @throws WTException
	 */
	public static WTList moveLocationIfNecessary(WTList persistableList, List<ElementObjectPair> eleObjPairList, Importer importer) throws WTException {

		WTValuedHashMap toMoveLocation = new WTValuedHashMap();
		boolean canChangeFolder = getIxbProperty("wt.ixb.import.changeFolderAsInXML", false);
		Boolean changeLoc = (Boolean) importer.generalContext.get("changeFolderAsInXML");
		if(changeLoc != null)
			canChangeFolder = changeLoc;
		log("moveLocationIfNecessary = " + canChangeFolder);
		if (canChangeFolder) {
			// A null list is treated as empty; eleObjPairList must be index-aligned with
			// persistableList, since element i describes persistable i.
			int objNum = persistableList == null ? 0 : persistableList.size();
			for (int i=0; i<objNum; i++) {

				Persistable persistable = (Persistable) persistableList.getPersistable(i);

				if (persistable instanceof wt.folder.Foldered) {

					ElementObjectPair eleObjPair = eleObjPairList.get(i);

					WTContainerRef wcref = IxbHndHelper.getContainerRefFromImporter(eleObjPair.element, importer);
					String domainName = eleObjPair.element.getValue("domainName");
					if ("(Secured information)".equals(domainName)) {
						domainName = wcref.getReferencedContainer().getDefaultDomain().getName();
					}
					AdminDomainRef domainRef = IxbHndHelper.getDomainRef(domainName, wcref);
					String folderPath = getFolderPathWithReplacedCabinet(eleObjPair.element, wcref, importer, true);

					if (folderPath == null || folderPath.isEmpty()) {
						continue;
					}
					Folder folder = IxbHndHelper.getFolder(folderPath, domainRef, wcref);
					Foldered foldered = (Foldered) persistable;
					// Objects already in the target folder and checked out objects are not moved.
					if (!foldered.getLocation().equals(folder.getFolderPath())
							&& (!(foldered instanceof Workable) || !WorkInProgressHelper.isCheckedOut((Workable) foldered))) {
						// Versioned objects are moved only from their latest iteration.
						if (foldered instanceof Versioned) {
							if (VersionControlHelper.isLatestIteration((Iterated)foldered)) {
								toMoveLocation.put(foldered, folder);
							}
						} else {
							toMoveLocation.put(foldered, folder);
						}
					}
				}
				persistableList.set(i, persistable);
			}
		}
		if (!toMoveLocation.isEmpty()) {
			// All collected moves are made in one batched changeFolder call.
			wt.folder.FolderHelper.service.changeFolder(toMoveLocation);
		}
		// The list is refreshed even when nothing was moved or moving is disabled.
		CollectionsHelper.manager.refresh(persistableList);
		return persistableList;
	}


	/**
	 * Returns the folder location from the xml; the cabinet is replaced when running in PDMLink
	 * @param ele {@link IxbElement}
	 * @param wtcontRef container Ref to get the target container
	 * @param importer Importer
	 * @param configure not used
	 *
	 * @return String folder path
	 * @throws WTException
	 */
	public static String getFolderPathWithReplacedCabinet(IxbElement ele, WTContainerRef wtcontRef, Importer importer, boolean configure) throws WTException {
		String folderPath = null;
		folderPath = ele.getValue("folderPath");
		// A null or empty folder path is returned unchanged.
		if (folderPath == null || folderPath.isEmpty()) {
			return folderPath;
		}
		// The cabinet is replaced only for PDMLink products and libraries.
		if (isRunningInPDMLink(wtcontRef)) {
			folderPath = replaceCabinet(folderPath);
		}
		return folderPath;
	}


	/*
	 * Replaces the cabinet of the folder path with the default cabinet,
	 * unless the path is in the system cabinet, and keeps the sub folders.
	 */
	private static String replaceCabinet(String folderPath) {
		// E.g. "/Foo/A/B" becomes the default cabinet followed by "/A/B"; a path in the system
		// cabinet keeps that cabinet.
		String cabinet = WTContainerHelper.DEFAULT_CABINET_NAME;
		String result = cabinet;
		String cabinetStr = getCabinetSubstring(folderPath);
		if(WTContainerHelper.SYSTEM_CABINET_NAME.equals(cabinetStr)){
			cabinet = cabinetStr;
		}
		// Ensures the leading slash whichever cabinet was chosen.
		if (cabinet.charAt(0) != '/') {
			cabinet = '/' + cabinet;
		}
		String subFolderStr = getSubFolderSubstring(folderPath);
		if(subFolderStr == null || subFolderStr.isEmpty()){
			result = cabinet;
		} else {
			result = cabinet + "/" + subFolderStr;
		}

		return result;
	}

	private static String getCabinetSubstring(String folderPath){
		// Searching from 1 skips the leading slash the path is expected to start with: "/Foo/A"
		// and "/Foo" both give "Foo".
		int index = folderPath.indexOf('/', 1);
		String cabinetStr = null;
		if(index < 0) {
			cabinetStr = folderPath.substring(1);
		} else {
			cabinetStr = folderPath.substring(1, index);
		}
		return cabinetStr;
	}

	private static String getSubFolderSubstring(String folderPath){
		String result = "";
		int index = folderPath.indexOf('/', 1);
		// "/Foo/A/B" gives "A/B"; "/Foo" and "/Foo/" give "".
		if(index < 0 || index == folderPath.length() - 1) {
			result = "";
		} else {
			result = folderPath.substring(index + 1, folderPath.length());
		}
		return result;
	}

	/**
	 * Returns the value of the property <code>attribute</code> as a String.
	 *
	 * @param object is a property value that is retrieved from an object
	 *
	 * @return String
	 */
	public static String getAttributeValueAsString(Object object) {
		String value = null;
		// FloatingPoint values go through Double.toString, so 2.5 gives "2.5".
		if (object instanceof FloatingPoint) {
			double temp = ((FloatingPoint) object).getValue();
			value = Double.toString(temp);
		} else if (object instanceof FloatingPointWithUnits) {
			FloatingPointWithUnits temp = (FloatingPointWithUnits) object;
			// The value and its units are joined by a single space.
			value = temp.getValue() + " " + temp.getUnits();
		}
		else {
			 // Any other object goes through string concatenation, so null gives "null".
			 value=object+"";
			}
		return value;
	}

}
