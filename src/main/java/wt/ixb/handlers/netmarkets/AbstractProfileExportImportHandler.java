package wt.ixb.handlers.netmarkets;

import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.common.impl.LogicalIdentifierFactory;
import com.ptc.core.meta.server.TypeIdentifierUtility;
import com.ptc.windchill.classproxy.NmClassProxy;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.access.AccessControlHelper;
import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.clients.ixb.ixbResource;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.profile.ProfilePoint;
import wt.facade.netmarkets.ProfileHelper;
import wt.facade.netmarkets.RoleHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTList;
import wt.fc.collections.WTSet;
import wt.inf.container.ContainerPathException;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforhandlers.ClassExporterImporterTemplate;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.org.OrganizationServicesHelper;
import wt.org.Profile;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.org.ixb.handlers.forattributes.ExpImpForWTPrincipalReferenceAttr;
import wt.pom.Transaction;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

/**
 * Title: AbstractProfileExportImportHandler Description: Performs general action needed for importing and exporting
 * profiles.
 */
abstract public class AbstractProfileExportImportHandler extends ClassExporterImporterTemplate {

    /** Resource file name */
    private static final String RESOURCE = "wt.ixb.handlers.netmarkets.NMIxResources";

    /** Factory used to convert logical form attribute name to persisted form. */
    protected static final LogicalIdentifierFactory IDENTIFIER_FACTORY = new LogicalIdentifierFactory();

    /** Attribute String */
    protected static final String ATTRIBUTE_STRING = "ATTRIBUTE:";
    
    /** Object key, which clients can use to indicate that the profile group is being loaded from the UI. */
    public static final Object LOAD_FROM_UI = new Object();

    /** Object key, which clients can use to indicate that the profile group should be merged if it exists. */
    public static final Object MERGE_PROFILE = new Object();

    /** Object key, which clients can use to indicate that the profile group in the system is in conflict. */
    public static final Object PROFILE_IN_CONFLICT = new Object();

    /** Object key, which clients can use to indicate the name of the profile. */
    public static final Object PROFILE_NAME = new Object();
    
    /** Logger. */
    private static Logger logger = LogR.getLogger(AbstractProfileExportImportHandler.class.getName());

    @Override
	public void exportObject(Object theObject, Exporter theExporter) throws WTException {

        IxbDocument document = IxbHelper.newIxbDocument();
        document.createRootElement(getRootXMLElementNameForExport());
        
        exportAttributes(theObject, document, theExporter);
        
        theExporter.storeDocument(document);
    }

    /**
     * This method export/exports the various attributes of the given profile group object
     * @param theObject    WTGroup object
     * @param document     Exporter document
     * @param theExporter  Exporter
     */
    @Override
    protected void exportAttributes(Object theObject, IxbDocument document, Exporter theExporter) throws WTException {

        WTGroup group = (WTGroup) theObject;
        
        /* export the BAC only field*/
        if (theExporter.getContextData().getIXApplicationContext() != null && theExporter.getContextData().getIXApplicationContext().equals(IXApplicationContext.BAC)) {
	        // The ObjectID, container path and BACInfo values are written only for BAC.
	        // createObject and updateModifystamp read them only in BAC.
	        document.getRootElement().addValue("ObjectID/localId", group.getPersistInfo().getObjectIdentifier().toString());
        }

		// export profileID element
		IxbElement profileIDElem1 = document.getRootElement().addElement("profileID");
		profileIDElem1.addElement(document.createElement("name", group.getName()));
		String desc = "";
		if (group.getDescription() != null) {
			desc = group.getDescription();
		}
		profileIDElem1.addElement(document.createElement("description", desc));

		// add "enabled" attribute
		boolean enable = false;

        String groupType = WTContainerHelper.service.getProfileGroupType(group);
        // The profile group type will be null if it has been disabled since the
        // profile type attribute has been removed.
        if (groupType != null)
        {
            // Only the PROFILE_GROUPS type exports as enabled. A null type exports as false and
            // comes back through getProfileEnabledValueInImport as disabled.
            enable = groupType.equals(WTContainerHelper.PROFILE_GROUPS);
        }

		profileIDElem1.addAttribute("enabled", String.valueOf(enable));
		
		/* export the BAC only field*/
		if (theExporter.getContextData().getIXApplicationContext() != null && theExporter.getContextData().getIXApplicationContext().equals(IXApplicationContext.BAC)) {
	        // export container path
	        document.getRootElement().addValue("objectContainerPath", group.getContainerPath());
	
	        // add BAC info
	        document.getRootElement().addValue("BACInfo/createStamp", group.getPersistInfo().getCreateStamp().toString());
	        // The stamps are written with Timestamp.toString, the form Timestamp.valueOf parses on
	        // import. Both the BAC modify-stamp conflict check and updateModifystamp depend on
	        // this pairing.
	        document.getRootElement().addValue("BACInfo/modifyStamp", group.getPersistInfo().getModifyStamp().toString());
	        document.getRootElement().addValue("BACInfo/updateCount", group.getPersistInfo().getUpdateCount());
        }
        
		// export profile access
		exportRoleAccess(group, document.getRootElement(), theExporter);

		// profile members
        Enumeration enumMembersEnum = null;
        
        // in a BAC context bypass access checks
        // when reading profile participants
        if (IXApplicationContext.BAC.equals(theExporter.getContextData().getIXApplicationContext())) {
	        // The previous enforcement state is restored in finally, so an exception while reading
	        // members cannot leave enforcement off for the caller.
	        boolean b = SessionServerHelper.manager.setAccessEnforced(false);
	        try {
	        	enumMembersEnum = OrganizationServicesHelper.manager.members(group, false);
	        }
	        finally {
	        	SessionServerHelper.manager.setAccessEnforced(b);
	        }
        }
        else {
        	enumMembersEnum = OrganizationServicesHelper.manager.members(group, false);
        }

        IxbElement profileIDElem2 = document.getRootElement().addElement("profileMember");

        while (enumMembersEnum.hasMoreElements()) {
            WTPrincipal member = (WTPrincipal) enumMembersEnum.nextElement();
            IxbHndHelper.exportAttribute(
                    ExpImpForWTPrincipalReferenceAttr.class,
                    WTPrincipalReference.newWTPrincipalReference(member), profileIDElem2, theExporter);
        }
    }

    /**
     * Export the roles and their 'restriction' of access to the UI
     * @param group  - The WTGroup object, reference to profile, to read the roles
     * @param e - IxbElement where we add these values under profileAccess tag
     * @param theExporter  Exporter context
     * @throws WTException
     */
    public static void exportRoleAccess(WTGroup group, IxbElement e, Exporter theExporter) throws WTException {

        Map map = RoleHelper.getFacade().getProfileAccessMap(group);

        // An empty map writes no profileAccess element at all, not an empty one.
        if (map.size() == 0) {
            return;
        }

        // create profile access element
        IxbElement accessElement = e.addElement("profileAccess");

        // iterate through role to UI access control map, writing
        // the values out
        Iterator itr = map.entrySet().iterator();

        String logicalFormAttributeName = null;

        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry) itr.next();
            // The outer key is written out as the component's category. The inner map gives
            // component name to status.
            HashMap exportMap = (HashMap) entry.getValue();

            Iterator itr2 = exportMap.entrySet().iterator();
            while (itr2.hasNext()) {
                Map.Entry entry2 = (Map.Entry) itr2.next();
                String persistedAttributeName = (String) entry2.getKey();

                if (isAttribute(persistedAttributeName)) {
                    logicalFormAttributeName = toLogicalForm(persistedAttributeName);
                } else {
                    logicalFormAttributeName = persistedAttributeName;
                }

                // Attribute entries whose persisted name cannot be translated come back null and
                // are left out of the export without any message.
                if (null != logicalFormAttributeName) {
                	String accessString = NmClassProxy.getUIStatusString(entry2.getValue());

                    IxbElement uiComponentElement = accessElement.addElement("uiComponent");
                    uiComponentElement.addAttribute("name", logicalFormAttributeName);
                    uiComponentElement.addAttribute("category", (String) entry.getKey());
                    uiComponentElement.addAttribute("value", accessString);
                }
            }
        }
    }

    /**
     * Imports various profile access components in the system for a given profile
     * @param theImporter - Importer
     * @param mergeDeletedObjects  Whether or not merge deleted objects from the system
     * @throws WTException
     */
	private void modifyUIAccess(Importer theImporter, boolean mergeDeletedObjects, Map<WTGroup,IxbElement> srcMap) throws WTException {

		try (ProfilePoint mainProfile = ProfilePoint.profileAction("ProfAction_ProfileExportImportHandler_modifyUIAccess")) {

			Iterator<WTGroup> iter = srcMap.keySet().iterator();
			while (iter.hasNext()) {
				
				WTGroup group = iter.next();
				IxbElement accessElement = srcMap.get(group);
				
				Transaction trx = null;
				Enumeration enumUIComponents = null;
		        SessionContext.getContext().put("PROFILE_IMPORT",
		            "true");
		        HashMap allUIComponents = ProfileHelper.getFacade().
		            getProfileComponentList();

		        // map which we will use to store display status of attribute components
		        // we are going through in import XML
		        // note: this map is needed since below for each map key (persisted attribute name)
		        // we might have multiple status values.
		        HashMap attrToStatusMap = new HashMap();

				// A profile exported with an empty access map has no profileAccess element. It
				// arrives here as null, and the whole group is skipped without opening a
				// transaction.
				if (null != accessElement) {

					List traversedAttributeList = new ArrayList();
					try {

						String displayStatusValue;

						String uiCompName;

						String roleName;

						String persistableCompname;

						// Each group gets its own transaction. A failure rolls back only that
						// group, and groups already processed stay committed.
						trx = new Transaction();
						trx.start();

						//this call will get you the enumeration of all uicomponents and
						// whether the component is enabled or not
						enumUIComponents = accessElement
								.getElements("uiComponent");
						while (enumUIComponents.hasMoreElements()) {

							// e.g. imported value="ENABLED_ATTRIBUTE"
							IxbElement el = (IxbElement) enumUIComponents
									.nextElement();
							displayStatusValue = el.getAttribute("value");
							roleName = el.getAttribute("category");
							uiCompName = el.getAttribute("name");

							// if its an attribute then its going to come as
							// ATTRIBUTE:IBA|attname
							if (isAttribute(uiCompName)) {
								persistableCompname = toPersistedForm(uiCompName);

								if (null != persistableCompname) {
									// Every translated attribute is recorded, whatever its status.
									// On update this list tells processDeletedAttributes which
									// attributes the file still names.
									traversedAttributeList.add(persistableCompname);

									if (logger.isDebugEnabled()) {
										logger
												.debug("persistableCompname: "
														+ persistableCompname);
										logger.debug("displayStatus: "
												+ displayStatusValue);
									}
									
									// store status into hashmap
									if (displayStatusValue
                                        .contains("ENABLED")) {
                                        attrToStatusMap.put(persistableCompname,
                                            "ENABLED_ATTRIBUTE");
									}
									else if (displayStatusValue.contains(
                                        "ATTR_HIDDEN_VALUE")) {
                                        attrToStatusMap.put(persistableCompname,
                                            "HIDE_VALUE");
									}
									else if (displayStatusValue.contains(
                                        "ATTR_HIDDEN")) {
                                        attrToStatusMap.put(persistableCompname,
                                            "HIDE_ATTRIBUTE");
									}
									else if (displayStatusValue.contains(
                                        "ATTR_READ_ONLY")) {
                                        attrToStatusMap.put(persistableCompname,
                                            "READ_ONLY");
									}
								}
							} else {
								persistableCompname = uiCompName;

								if (logger.isDebugEnabled()) {
									logger
											.debug("persistableCompname: "
													+ persistableCompname);
									logger.debug("displayStatus: "
											+ displayStatusValue);
								}

								// Non-attribute components are set per role. A value containing
								// "ENABLED" adds the role to the component's list in
								// allUIComponents; any other value removes it. The edited map is
								// then passed whole to processActions.
								if (displayStatusValue
                                    .contains("ENABLED")) {
									fillMockChecked(
										allUIComponents, persistableCompname,
										roleName);
								} else {
									removeMockChecked(
										allUIComponents, persistableCompname,
										roleName);
								}
							}
						}
						if (null != allUIComponents
                            && !allUIComponents.isEmpty()) {
                            ProfileHelper.getFacade().processActions(
                                group, allUIComponents);
						}
						if (null != attrToStatusMap
                            && !attrToStatusMap.isEmpty()) {
							printMap(attrToStatusMap);
                            ProfileHelper.getFacade().processAttributes(
                                group, attrToStatusMap);
						}
						if (mergeDeletedObjects) {
                            ProfileHelper.getFacade().
                                 processDeletedAttributes(
                                    group, traversedAttributeList);
						}
						trx.commit();
						// Clearing trx after commit makes the finally block roll back only when
						// something threw before the commit.
						trx = null;
					} finally {
						if (trx != null) {
							trx.rollback();
						}
					}
				}
			}
		}
    }

    /**
     * Returns <code>true</code> if the string represents and attribute,
     * <code>false</code> otherwise.
     * 
     * @param name
     *            the string to test
     * @return <code>true</code> if the string represents and attribute
     *         <code>false</code> otherwise
     * @throws WTException
     *             thrown for localized string lookups
     */
    protected static boolean isAttribute(String name) throws WTException {
        // A null name throws NullPointerException, and the prefix match is case-sensitive.
        return name.startsWith(ATTRIBUTE_STRING);
    }

    /**
     * Converts the persisted attribute to logical form.
     * 
     * @param persistedName
     *            persisted attribute name
     * @return logical form attribute name
     */
    protected static String toLogicalForm(String persistedName) {

        AttributeTypeIdentifier ati = null;

        try {
            ati = TypeIdentifierUtility
                    .getAttributeTypeIdentifierFromPersistedAttribute(persistedName);
        } catch (Exception e) {
        }

        // Any exception from the lookup is swallowed and ends here, and callers drop the entry.
        if (ati == null) {
            //this doesn't seem to be a IBAAttribute, so skip-forward
            return null;
        }

        String logicalName = ati.getAttributeName();

        // replace persisted with the logical id
        String retVal;
        // Example: an identifier whose attribute name is "weight" gives "ATTRIBUTE:IBA|weight",
        // which toPersistedForm accepts back.
        retVal = ATTRIBUTE_STRING + "IBA|" + logicalName;

        return retVal;
    }

    /**
     * fill up the hashmap for checked with the list of checked categories for each attribute. Add the checked category to
     * the end of the list
     * 
     * @param so_hm
     *            - map of checked
     * @param so_persistableCompName
     *            - attribute name
     * @param so_category
     *            - role category
     * 
     */
    protected void fillMockChecked(HashMap<String, List<String>> so_hm, String so_persistableCompName, String so_category) {
        // A category already in the list is appended again, so duplicates can occur. A component
        // not yet in the map gets a new one-element list.
        if (so_hm.containsKey(so_persistableCompName)) {
            List categories = so_hm.get(so_persistableCompName);
            // add to the end
            categories.add(so_category);
            so_hm.put(so_persistableCompName, categories);
        } else {
            List categories = new ArrayList<String>();
            categories.add(so_category);
            so_hm.put(so_persistableCompName, categories);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("checked at end of fillMockChecked: ");
            printMap(so_hm);
        }
    }

    /**
     * remove the hashmap for checked with the list of checked categories for each attribute.
     * 
     * @param so_hm
     *            - map of checked
     * @param so_persistableCompName
     *            - attribute name
     * @param so_category
     *            - role category
     * 
     */
    protected void removeMockChecked(HashMap<String, List<String>>  so_hm, String so_persistableCompName, String so_category) {
        if (so_hm.containsKey(so_persistableCompName)) {
            List categories = so_hm.get(so_persistableCompName);
            // check if flag needs to be removed
            if (categories.contains(so_category)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("removing category [" + so_category + "] from checked for " + "uicomp [" + so_persistableCompName + "]");
                }
                // List.remove(Object) drops only the first occurrence, so a category appended
                // twice survives one removal. A component absent from the map is not added.
                categories.remove(so_category);
            }
        }
    }

    /**
     * Converts the logical form attribute to persisted form.
     * 
     * @param logicalFormName
     *            logical form attribute name
     * @return persisted attribute name, or null if it cannot be translated
     */
    protected static String toPersistedForm(String logicalFormName) {

        // strip the attribute prefix
        if (logicalFormName.startsWith(ATTRIBUTE_STRING)) {
            // Example: "ATTRIBUTE:IBA|weight" becomes "IBA|weight" before lookup against the
            // IBAHolder context, and the persisted name gets the prefix back. Any exception yields
            // null, which callers treat as untranslatable.
            logicalFormName = logicalFormName
                    .substring(ATTRIBUTE_STRING.length());
        }

        try {
            AttributeTypeIdentifier retVal = (AttributeTypeIdentifier) IDENTIFIER_FACTORY.get(
                    logicalFormName,
                    "wt.iba.value.IBAHolder");
            String persistedName = TypeIdentifierUtility
                    .getPersistedAttributeFromAttributeTypeIdentifier(retVal);
            return ATTRIBUTE_STRING + persistedName;
        } catch (Exception e) {
            // we were not able to find a valid attribute name translation to
            // persisted form
            return null;
        }
    }

	/**
     * imports various members into this profile
     * 
     * @param theImporter
     *            - importer
     * @param src - source map with key WTGroup and value import element of profile.
     * @throws WTException
     */
	private void importProfileMembers(Importer theImporter, Map<WTGroup,IxbElement> src) throws WTException {
        try (ProfilePoint mainProfile = ProfilePoint.profileAction("ProfAction_ProfileExportImportHandler_importProfileMembers")) {

        	if (NMImportProperties.VERBOSE) {
        		System.out.println("=> importProfileMember");
        	}

        	try
        	{
        		Iterator<WTGroup> iter = src.keySet().iterator();
        		while (iter.hasNext()) {
        			WTGroup group = iter.next();
        			IxbElement e = src.get(group);

        			// import WTPrincipalReference objects
        			ProjectIXUtils.checkTag(e, "profileMember");
        			Enumeration enumMembersElem = e.getElements(
        					"WTPrincipalReference");

        			if (NMImportProperties.VERBOSE) {
        				System.out.println("   WTPrincipalReference, has elements = " + enumMembersElem.hasMoreElements());
        			}

        			// if this is a BAC import then bind the principal reference to containers,
        			// this will help speed up the lookups
        			if (IXApplicationContext.BAC.equals(theImporter.getContextData().getIXApplicationContext())) {

        				// The flag and container reference are set before the batch import so the
        				// principal attribute handler sees them. Each BAC group overwrites the
        				// reference with its own container, and both are removed in the finally
        				// after all groups.
        				theImporter.generalContext.put("PRINCIPAL_REF_CREATE_IF_NEEDED", Boolean.FALSE);

        				WTContainerRef ref = group.getContainerReference();
        				MethodContext.getContext().put(OrganizationServicesHelper.IXB_CONTAINER_REFERENCE, ref);
        			}

        			List<IxbHndHelper.ElementObjectPair> elementObjectPairs = new ArrayList<IxbHndHelper.ElementObjectPair>();
        			while (enumMembersElem.hasMoreElements())
        			{
        				IxbElement member = (IxbElement) enumMembersElem.nextElement();
        				IxbHndHelper.ElementObjectPair pair = new IxbHndHelper.ElementObjectPair(member, null);
        				elementObjectPairs.add(pair);
        			}
        			IxbHndHelper.importAttributeBatch(ExpImpForWTPrincipalReferenceAttr.class, elementObjectPairs, theImporter);

        			// add principals to profile
        			List<WTPrincipal> principals = new ArrayList<WTPrincipal>();
        			for (IxbHndHelper.ElementObjectPair obj: elementObjectPairs) {

        				WTPrincipalReference principalRef = (WTPrincipalReference) obj.object;
        				if (principalRef == null) {
        					// just skip this principal
        					if (NMImportProperties.VERBOSE) {
        						System.out.println("   principal does not exist!");
        					}
        					continue;
        				}
        				WTPrincipal principal = principalRef.getPrincipal();
        				if (NMImportProperties.VERBOSE) {
        					System.out.println("   adding principal: " + principal.getName());
        				}
        				principals.add(principal);
        			}
        			// addMembers is called even when no principal resolved, with an empty array.
        			group.addMembers(principals.toArray(new WTPrincipal[0]));
        		}
        	}
        	finally {

        		MethodContext.getContext().remove(
                    OrganizationServicesHelper.IXB_CONTAINER_REFERENCE);

        		// clear the principal reference creation flag set above
        		if (IXApplicationContext.BAC.equals(theImporter.getContextData().getIXApplicationContext())) {

        			theImporter.removeKeyFromContext("PRINCIPAL_REF_CREATE_IF_NEEDED");
        		}
        	}
        }
    }

    @Override
    public int getImportPriority() throws WTException {
        return 42;
    }


    /**
     * Check for the conflicts in the importing object. This method checks for conflicts against the profile
     * @param el - IxbElement object of group(profile)
     * @param theImporter  Importer
     */
    @Override
    public void checkConflicts(IxbElement el, Importer theImporter) throws WTException {
    	// Profile checks run before the superclass checks; for a BAC import they add nothing.
    	checkConflictsForProfile(el, theImporter);

    	super.checkConflicts(el, theImporter);
    }

    /**
     * Check for the conflicts in the importing objects. This method checks for conflicts against the profile
     * @param list - IxbElement objects of group(profile)
     * @param theImporter  Importer
     */
    @Override
    public void checkConflicts(List<IxbElement> list, Importer theImporter) throws WTException {

    	for (IxbElement el: list) {
    		checkConflictsForProfile(el, theImporter);
    	}

    	super.checkConflicts(list, theImporter);
    }

    /**
     * Checks for conflict for single profile
     * @param e - import xml element of profile
     * @param theImporter - Importer
     * @throws WTException
     */
    private void checkConflictsForProfile(IxbElement e, Importer theImporter) throws WTException {

		// common profile conflicts
		boolean profileInDB = false;

		// if this is a BAC import then we don't perform these checks
		if (!isBACImport(theImporter)) {
			// check to see if profile already exists - then check if profile type is different
			WTContainer container = getContainerForImport(theImporter);
			String profileName = e.getElement("profileID").getValue("name");
			// anyContainer is true, so the match is not limited to the target container; the
			// OrgContainer test below narrows it.
			WTGroup profile = getProfileGroup(profileName, container, true);

			// If profile is in an org container, it can only be merged if it is already owned by an
			// org container.
			if (container instanceof OrgContainer) {
				if ((profile != null) && (profile.getContainer() instanceof OrgContainer)) {
					profileInDB = true;
				}
			} else {
				if (profile != null) {
					profileInDB = true;
				}
			}

			// check PROFILE TYPE
			if (profileInDB && (profile != null)) {

				// The type check runs before the profile is recorded. A mismatch throws, and the
				// profile never reaches PROFILE_IN_CONFLICT.
				checkConflictsForProfileType(theImporter, profile);

				addProfileToMethodContext(profileName, profile, profileInDB);

			} else {
				addProfileToMethodContext(profileName, profile, profileInDB);
			}
		}
	}

    /**
     * Checks that an existing profile has the profile type of this import. Sub-classes may override this method with
     * specific logic for the PROFILE_TYPE check
     * @param theImporter Importer
     * @param profile  WTGroup
     * @throws WTException
     */
    protected void checkConflictsForProfileType(Importer theImporter, WTGroup profile) throws WTException {

        // check PROFILE TYPE
        if ((null != profile)
            && !WTContainerHelper.getProfileType(profile).equals(
                getProfileTypeForImport())
            && !isBACImport(theImporter)) {

            // add conflict
            String[] args = new String[] { profile.getName() };
            // A type mismatch aborts the import with an exception instead of adding to the
            // conflict set.
            throw new WTException(NMIxResources.class.getName(),
                "132", args);
        }
    }

    
    /**
     * Check for the conflicts in the container with objects to be imported
     * @param containerSetAlreadyCalculated - WTHashSet of different container where objects are from
     * @param e - IxbElement
     * @param theImporter - Importer
     * @param profileName - profile name
     * @param userGroup - WTPrincipal
     * @param objectContainerPath - container path
     * @return
     * @throws WTException
     */
    protected WTContainer checkConflictForContainer(WTHashSet containerSetAlreadyCalculated, IxbElement e, Importer theImporter, String profileName,
			WTPrincipal userGroup, String objectContainerPath) throws WTException {
    	
    	// check if the container exists and if the user (who is performing the import) has access to that container
		WTContainer container = null;
		WTContainerRef containerRef = null;
		// The lookup runs without access enforcement, so an existing but unreadable container
		// still resolves. The READ check below then reports it as no read access rather than as a
		// missing organization.
		boolean b = SessionServerHelper.manager.setAccessEnforced(false);
		try {
			containerRef = WTContainerHelper.service.getByPath(objectContainerPath);
			if (containerRef != null)
				container = containerRef.getReferencedContainer();
		} catch (ContainerPathException e1) {
			// A bad path is only logged. containerRef stays null and is reported below as a
			// missing organization.
			logger.error(e1.getLocalizedMessage());
		} finally {
			SessionServerHelper.manager.setAccessEnforced(b);
		}

		// if the container doesn't exist, then we can't process the import
		// since the organization doesn't exist, so report a conflict
		if (containerRef == null) {
			
			String[] msgArgs = new String[] { objectContainerPath };
			IXBImpConflict impConflict = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "ORGANIZATION_DOES_NOT_EXIST", msgArgs, "objectContainerPath", objectContainerPath, profileName, true);

			theImporter.generalConflictSet.addConflict(IXBConflictType.ORGANIZATION_DOES_NOT_EXIST, impConflict, e, theImporter, null);
		}

		// check if access is validated
		if ((container != null) && (!containerSetAlreadyCalculated.contains(container))) {

			// check for this user and target container in case
			// we don't have access
			if (!AccessControlHelper.manager.hasAccess(container, AccessPermission.READ)) {
				
				// This runs at most once per container for a shared containerSetAlreadyCalculated,
				// so many profiles in one unreadable container raise a single conflict.
				IXBImpConflict impConflict = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "NO_READ_ACCESS_TO_CONTAINER", new Object[0], null, null, profileName, true);
				theImporter.generalConflictSet.addConflict(IXBConflictType.NO_READ_ACCESS_TO_CONTAINER, impConflict, e, theImporter, null);

				AccessControlServerHelper.manager.logNotAuthorized(container, userGroup,
						AccessPermission.READ);
			}

			// indicate that we have performed check for this container
			containerSetAlreadyCalculated.add(container);
		}

		return container;
	}
    
    /**
     * Check for the conflict for the timestamp in the object which is to be imported.
     * @param e - IxbElement
     * @param group - WTGroup profile
     * @param theImporter - Importer
     * @param profileName - profile name
     * @param path - path for UI
     * @throws WTException
     */
    protected void checkConflictForModifyStamp(IxbElement e, WTGroup group, Importer theImporter, String profileName, String path) throws WTException {

		//check modifyStamp conflicts
		Timestamp ts = Timestamp.valueOf(e.getElement("BACInfo/modifyStamp").getValue());
		Timestamp modifyStamp = group.getPersistInfo().getModifyStamp();
		// Only a target strictly newer than the exported stamp conflicts; equal stamps pass.
		if (modifyStamp.after(ts)) {
			IXBImpConflict impConflict = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "PROFILE_ON_TARGET_HAS_BEEN_UPDATED", new Object[] { profileName }, "name", profileName, path, true);
			theImporter.generalConflictSet.addConflict(IXBConflictType.OBJECT_ON_TARGET_HAS_BEEN_UPDATED, impConflict, e, theImporter, null);
		}
	}

	/**
	 * Check for the conflicts in the profiles(Group) with objects to be imported. This method performs the checks for the
	 * particiants of the profile 
	 * @param e - IxbElement
	 * @param ref - WTContainerRef
	 * @param theImporter - Importer
	 * @param profileName - profile name
	 * @throws WTException
	 */
	protected void checkConflictsForPrincipals(IxbElement e, WTContainerRef ref, Importer theImporter, String profileName) throws WTException {

		// check profile members/participants
		WTPrincipalReference oldUser = null;
		Enumeration enumElem = null;

		IxbElement profileMemberElement = e.getElement("profileMember");
		enumElem = null;
		if (profileMemberElement == null) {
			
			if (logger.isDebugEnabled()) {
				logger.debug(getObjectDisplayID(e) + " has no principals");
			}
			return;
		} else {
			enumElem = profileMemberElement.getElements("WTPrincipalReference");
			if (!enumElem.hasMoreElements()) {
				
				if (logger.isDebugEnabled()) {
					logger.debug(getObjectDisplayID(e) + " has no principals");
				}
			}
		}

		while (enumElem.hasMoreElements()) {
			IxbElement el = (IxbElement) enumElem.nextElement();
			// A null element ends the whole scan, so later members are not checked.
			if (el == null) {
				if (logger.isDebugEnabled()) {
					logger.debug(getObjectDisplayID(e) + " has no principals");
				}
				return;
			}

			// Enforcement is off only while the reference is resolved. The READ check further down
			// runs with the caller's setting restored, and an unreadable principal is reported the
			// same way as a missing one.
			boolean b = SessionServerHelper.manager.setAccessEnforced(false);
			try {

				theImporter.generalContext.put("PRINCIPAL_REF_CREATE_IF_NEEDED", Boolean.FALSE);

				if (ref != null) {
					MethodContext.getContext().put(OrganizationServicesHelper.IXB_CONTAINER_REFERENCE, ref);
				}
				oldUser = (WTPrincipalReference) IxbHndHelper.importAttribute(ExpImpForWTPrincipalReferenceAttr.class, oldUser, el, theImporter);
				if (oldUser != null) {
					oldUser.inflate();
				}

			} finally {
				SessionServerHelper.manager.setAccessEnforced(b);
				MethodContext.getContext().remove(OrganizationServicesHelper.IXB_CONTAINER_REFERENCE);
				theImporter.removeKeyFromContext("PRINCIPAL_REF_CREATE_IF_NEEDED");
			}

			// validate if the person has the access to READ participant
			if (oldUser != null) {
				if (!AccessControlHelper.manager.hasAccess(oldUser, AccessPermission.READ)) {
					
					AccessControlServerHelper.manager.logNotAuthorized(
							oldUser.getPrincipal(),
							SessionHelper.getPrincipal(),
							AccessPermission.READ);
					oldUser = null; // treat as not found
				}
			}

			if (oldUser == null) {
				String[] msgArgs = BACIXBHelper.getPrincipalNotFoundMsg(el, getObjectDisplayID(e));

				String xw = null;
				// In BAC the profile name identifies the object in the report. For job-file
				// imports the importer-aware display id is used.
				if (BACIXBHelper.isBAC(theImporter)) { // case of BAC
					xw = profileName;
				} else { // case of job file
					xw = getObjectDisplayID(e, theImporter);
				}

				theImporter.setCurrentObjId(e);
				theImporter.generalConflictSet.setCurrentObjectID(xw);

				IXBImpConflict impConflict = new IXBImpConflict(
						"wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
						"PARTICIPANT_NOT_FOUND",
						msgArgs,
						el.getParent().getTag(),
						null, xw, true);

				theImporter.generalConflictSet.addConflict(
						IXBConflictType.PRINCIPAL_REF_PARTICIPANT_NOT_FOUND,
						impConflict, e, theImporter, null);

				theImporter.generalConflictSet.setCurrentObjectID("");
			}
		}
    }

	/**
	 * gets the display identifier on e. This is used mainly for display purposes
	 * 
	 * @param e
	 *            IxbElement on which to identify
	 * @return string representing relevant identifier values
	 * @throws WTException
	 */
	public String getObjectDisplayID(IxbElement e) throws WTException {

		String tagName = e.getTag();
		String profileName = e.getValue("profileID/name");

		// The result is the root tag and the profile name joined by " - ".
		return tagName + " - " + profileName;
	}

    /**
	 * Check for the conflicts against an attribute. if the attributes doesn't exists in the system then report the same
	 * as the error. 
	 * @param e - IxbElement
	 * @param theImporter - Importer
	 * @param profileName - profile name
	 * @throws WTException
	 */
	protected void checkConflictsForAttributes(IxbElement e, Importer theImporter, String profileName) throws WTException {
		
		try (ProfilePoint mainProfile = ProfilePoint.profileAction("ProfAction_ProfileExportImportHandler_checkConflictsForAttributes")) {

			Enumeration enumUIComponents = e.getElement("profileAccess").getElements("uiComponent");
	
			// this call will get you the enumeration of all uicomponents and
			// whether the component is enabled or not
			String uiCompName;
			String persistableCompName;
			while (enumUIComponents.hasMoreElements()) {
	
				// e.g. imported value="ENABLED_ATTRIBUTE"
				IxbElement el = (IxbElement) enumUIComponents.nextElement();
				uiCompName = el.getAttribute("name");
	
				// if its an attribute then its going to come as ATTRIBUTE:IBA|attname
				if (isAttribute(uiCompName)) {
	
					persistableCompName = toPersistedForm(uiCompName);
					// toPersistedForm returns "ATTRIBUTE:" plus the persisted name, so an
					// identifier that resolves without a persisted name comes back as the literal
					// "ATTRIBUTE:null"; only that case is reported here. A null result, where
					// translation threw, raises no conflict.
					if (persistableCompName != null
							&& persistableCompName.equals(ATTRIBUTE_STRING + null)) {
						
						IXBImpConflict impConflict = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "ATTRIBUTE_DOES_NOT_EXIST", new Object[] { uiCompName }, "uiComponent", uiCompName, profileName, true);

						theImporter.generalConflictSet.addConflict(IXBConflictType.ATTRIBUTE_DOES_NOT_EXIST, impConflict, e, theImporter, null);
					}
				}
			}
		}
	}

    /**
     * This method is used to set the conflict keys into the MethodContext. 
     * @param profileName - profile name
     * @param profile - WTGroup
     * @param profileInDB - indicator that this profile exits or not
     */
    protected void addProfileToMethodContext(String profileName, WTGroup profile, boolean profileInDB) {

        // The lists accumulate in the MethodContext across calls, so checking the same profile
        // twice appends it twice. Under PROFILE_NAME the list holds names of profiles not found in
        // the system.
        if (profileInDB) {
            // save profile(s) in conflict
            List profilesInConflict = getProfilesInConflict();
            if (null == profilesInConflict) {
                profilesInConflict = new ArrayList();
            }
            profilesInConflict.add(profile);
            MethodContext.getContext().put(PROFILE_IN_CONFLICT, profilesInConflict);
        } else {
            // save name(s) of profile(s) not in conflict
            List profileNamesInConflict = (List) MethodContext.getContext().get(PROFILE_NAME);
            if (null == profileNamesInConflict) {
                profileNamesInConflict = new ArrayList();
            }
            profileNamesInConflict.add(profileName);
            MethodContext.getContext().put(PROFILE_NAME, profileNamesInConflict);
        }
    }

    /**
     * print componentName and enclosing roles it matched in
     */
    private void printMap(HashMap so_ht) {

        if (NMImportProperties.VERBOSE) {
            Iterator itr = so_ht.keySet().iterator();

            while (itr.hasNext()) {
                Object key = itr.next();
                Object value = so_ht.get(key);

                System.out.print("[" + key + "]" + " [" + value + "] ");
            }

            System.out.println("");
        }
    }

    @Override
    public List<IxbHndHelper.ElementObjectPair> importObjectsAttributesAfterStore(List<IxbHndHelper.ElementObjectPair> srcList, Importer theImporter) throws WTException {

		try (ProfilePoint mainProfile = ProfilePoint.profileAction("ProfAction_ProfileExportImportHandler_importObjectsAttributesAfterStore")) {

			int listSize = (srcList == null) ? 0 : srcList.size();
        	// Groups that compare equal collapse into one entry, and the later element wins.
        	Map<WTGroup,IxbElement> profileMembers = new HashMap<WTGroup,IxbElement>();
        	Map<WTGroup,IxbElement> profileAccess = new HashMap<WTGroup,IxbElement>();

        	IXApplicationContext context = theImporter.getContextData().getIXApplicationContext();

        	for (int ii = 0; ii < listSize; ii ++) {

        		IxbHndHelper.ElementObjectPair pair = srcList.get(ii);
				IxbElement e = pair.element;
				WTGroup newGroup = (WTGroup) pair.object;

				// set profile enabled status
				IxbElement ixbProfileIDElement = e.getElement("profileID");
				boolean enabled = getProfileEnabledValueInImport(ixbProfileIDElement);
				if (!enabled) {
					// On create only disabling is applied; an enabled profile keeps the state
					// createOrGetProfileGroup gave it. The update path sets both directions.
					WTContainerHelper.service.disableProfileGroup(newGroup);
				}
				// import profile access
				profileAccess.put(newGroup, e.getElement("profileAccess"));

				// import profileMember
				profileMembers.put(newGroup, e.getElement("profileMember"));
        	}
			// Every pair adds an entry, with a null element when the file lacks profileMember or
			// profileAccess. These size checks therefore only skip an empty source list.
			if (profileMembers.size() > 0) {
				importProfileMembers(theImporter, profileMembers);
			}
			if (profileAccess.size() > 0) {
				// Newly stored profiles pass false, so processDeletedAttributes never runs for
				// them; only updateObjects passes true.
				modifyUIAccess(theImporter, false, profileAccess);
			}
		
		    // If it is a BAC import then we want to update the modify stamps
			if (IXApplicationContext.BAC.equals(context)) {
				// This runs after members and access are written, so the stamps from the file are
				// the last change made to these groups.
				updateModifystamp(srcList, theImporter);
			}
				
		    return srcList;
		}
    }

    /**
     * This method Updates the metadata of the profile
     * @param srcList - list of IxbHndHelper.ElementObjectPair objects
     * @param theImporter Importer
     * @throws WTException
     */
    private void updateModifystamp(List<IxbHndHelper.ElementObjectPair> srcList, Importer theImporter) throws WTException {

		int listSize = (srcList == null) ? 0 : srcList.size();

		Map<WTGroup,Timestamp> newStamps = new HashMap<WTGroup,Timestamp>();
		WTSet groups = new WTHashSet();
		for (int ii = 0; ii < listSize; ii++) {

			// read the modify stamp of the profile
			IxbHndHelper.ElementObjectPair pair = srcList.get(ii);
			IxbElement e = pair.element;
			WTGroup group = (WTGroup) pair.object;
			String newString = e.getElement("BACInfo/modifyStamp").getValue();

			// now lets set the modify stamp on the object
			Timestamp ts = Timestamp.valueOf(newString);
			group.getPersistInfo().setModifyStamp(ts);
			newStamps.put(group, ts);
			
			groups.add(group);
		}
		// All groups' stamps go through one transaction, so one failure rolls back every stamp.
		Transaction trx = new Transaction();
		try
		{
			trx.start();
			PersistenceServerHelper.modify(groups, newStamps);
			trx.commit();
			trx = null;
		}
		finally {
			if (trx != null) {
				trx.rollback();
			}
		}
	}

	@Override
	public WTList updateObjects(List<IxbHndHelper.ElementObjectPair> srcList, Importer theImporter) throws WTException {

		try (ProfilePoint mainProfile = ProfilePoint.profileAction("ProfAction_ProfileExportImportHandler_applyAttributesOnProfile")) {

			WTList retObjects = new WTArrayList();

			IXApplicationContext context = theImporter.getContextData().getIXApplicationContext();
			// Outside BAC nothing is updated and an empty list is returned.
			if (!IXApplicationContext.BAC.equals(context)) {
				return retObjects;
			}

			int listSize = (srcList == null) ? 0 : srcList.size();
			Map<WTGroup,IxbElement> profileMembers = new HashMap<WTGroup,IxbElement>();
			Map<WTGroup,IxbElement> profileAccess = new HashMap<WTGroup,IxbElement>();
			for (int ii = 0; ii < listSize; ii++) {

				IxbHndHelper.ElementObjectPair pair = srcList.get(ii);
				IxbElement e = pair.element;
				retObjects.add(pair.object);

				WTGroup group = (WTGroup) pair.object;
				// update the profile name and description
				IxbElement ixbProfileIDElement = e.getElement("profileID");
				boolean enabled = getProfileEnabledValueInImport(ixbProfileIDElement);

				String profileName = ixbProfileIDElement.getValue("name");
				String profileDescription = ixbProfileIDElement.getValue("description");

				try
				{
					// Name and description are overwritten from the file, and a property veto is
					// rethrown as WTException.
					group.setName(profileName);
					group.setDescription(profileDescription);
					WTContainerHelper.service.updateProfileGroup(group);
				} catch (WTPropertyVetoException ex) {
                    throw new WTException(ex);
				}

				// set profile enabled status
				if (!enabled) {
					WTContainerHelper.service.disableProfileGroup(group);
				} else {
					WTContainerHelper.service.enableProfileGroup(group);
				}

				// import profile access
				profileAccess.put(group, e.getElement("profileAccess"));

				// import profileMember
				profileMembers.put(group, e.getElement("profileMember"));

				if (BACIXBHelper.isBAC(theImporter)) {
					// set the status so that the import report could be shown to user
					String msg = new WTMessage(ixbResource.class.getName(), "325", null).getLocalizedMessage();
					populateStatusObjTypeInImportReport(e, msg, "UPDATE_SUCCESSFUL");
				}
			}

			if (profileMembers.size() > 0) {
				mergeMembers(theImporter, profileMembers);
			}
			if (profileAccess.size() > 0) {
				// True here, so attributes the file no longer names are passed to
				// processDeletedAttributes.
				modifyUIAccess(theImporter, true, profileAccess);
			}

		    // If it is a BAC import then we want to update the modify stamps
			if (IXApplicationContext.BAC.equals(context)) {
				updateModifystamp(srcList, theImporter);
			}

			return retObjects;
        }
	}

	/**
     * This method will compare the current list of profile participants to the updated list of participants and then add and remove whatever is
	 * different.
	 * 
	 * @param theImporter  Importer
	 * @param src - map of profile WTGroup as the key and IxbElement as the value.
	 * @throws WTException
	 */
	private void mergeMembers(Importer theImporter, Map<WTGroup,IxbElement> src) throws WTException {
		
		try (ProfilePoint mainProfile = ProfilePoint.profileAction("ProfAction_ProfileExportImportHandler_mergeMembers")) {

			Iterator<WTGroup> iter = src.keySet().iterator();
			while (iter.hasNext()) {
				WTGroup group = iter.next();
				IxbElement e = src.get(group);
				
				Enumeration enumMembersElem = e.getElements("WTPrincipalReference");

				if (NMImportProperties.VERBOSE) {
					System.out.println("   WTPrincipalReference, has elements = "
							+ enumMembersElem.hasMoreElements());
				}

				// if this is a BAC import then bind the principal reference to
				// containers,
				// this will help speed up the lookups
				if (IXApplicationContext.BAC.equals(theImporter
						.getContextData().getIXApplicationContext())) {

					theImporter.generalContext.put(
									"PRINCIPAL_REF_CREATE_IF_NEEDED",
									Boolean.FALSE);

					WTContainerRef ref = group.getContainerReference();
					MethodContext.getContext().put(
							OrganizationServicesHelper.IXB_CONTAINER_REFERENCE,
							ref);
				}

				List<IxbHndHelper.ElementObjectPair> elementObjectPairs = new ArrayList<IxbHndHelper.ElementObjectPair>();

				while (enumMembersElem.hasMoreElements()) {
					IxbElement member = (IxbElement) enumMembersElem
							.nextElement();
					IxbHndHelper.ElementObjectPair pair = new IxbHndHelper.ElementObjectPair(
							member, null);
					elementObjectPairs.add(pair);
				}
				IxbHndHelper.importAttributeBatch(
						ExpImpForWTPrincipalReferenceAttr.class,
						elementObjectPairs, theImporter);
				
            Enumeration currentMembers = OrganizationServicesHelper.manager.members(group, false);
            Set currentMembersSet = new HashSet();
            while (currentMembers.hasMoreElements()) {
				currentMembersSet.add((WTPrincipal) currentMembers.nextElement());
            }

				Set requestedMembersSet = new HashSet();
				for (int xx = 0; xx < elementObjectPairs.size(); xx++) {
					IxbHndHelper.ElementObjectPair obj = elementObjectPairs
							.get(xx);

					// Unresolved references are skipped here, so in the delta below they count as
					// not requested.
					if (obj.object == null) {
						System.out.println("Skipping principal");
						continue;
					}
					requestedMembersSet
							.add(((WTPrincipalReference) obj.object)
									.getPrincipal());
				}

				// Example: current members {A, B} and requested {B, C} remove A, add C and leave B
				// untouched. A principal listed in the file whose reference did not resolve is
				// absent from the requested set, so an existing member of that identity is
				// removed.
				Set delta = new HashSet();
				delta.addAll(currentMembersSet);
				delta.removeAll(requestedMembersSet);
				if (logger.isTraceEnabled()) {
					logger.trace("Removed members" + delta);
				}

				if (delta.size() > 0) {
					OrganizationServicesHelper.manager.removeMembers(group,
							(WTPrincipal[]) delta.toArray(new WTPrincipal[0]));
					delta.clear();
				}

				delta.addAll(requestedMembersSet);
				delta.removeAll(currentMembersSet);
				if (logger.isTraceEnabled()) {
					logger.trace("New members" + delta);
				}

				if (delta.size() > 0) {
					group.addMembers((WTPrincipal[]) delta
							.toArray(new WTPrincipal[0]));
				}

				if (IXApplicationContext.BAC.equals(theImporter
						.getContextData().getIXApplicationContext())) {
					MethodContext.getContext().remove(
							OrganizationServicesHelper.IXB_CONTAINER_REFERENCE);
					theImporter.removeKeyFromContext("PRINCIPAL_REF_CREATE_IF_NEEDED");
				}
        }
    }
	}

    /**
	 * This method is responsible to create an in-memory object (WTGroup) from the incoming import XML element. 
	 * @param ele  Ixb element to import
	 * @param theImporter  Importer
	 */
	@Override
	public Object createObject(IxbElement ele, Importer theImporter) throws WTException {

		IxbElement profileID = ele.getElement("profileID");
		String groupName = profileID.getValue("name");
		String groupDesc = profileID.getValue("description");

		WTGroup group = WTGroup.newWTGroup(groupName);

		WTContainer container = null;
		// In BAC the container comes from the exported path. An unknown path leaves container
		// null, and the group is still returned.
		if (IXApplicationContext.BAC.equals(theImporter.getContextData().getIXApplicationContext())) {

			// get the org container from the path
			String path = ele.getElement("objectContainerPath").getValue();

			WTContainerRef ref = WTContainerHelper.service.getByPath(path);
			if (ref != null) {
				container = (WTContainer) ref.getObject();
			}
        } else {
			container = getContainerForImport(theImporter);
		}

		try {
			group.setDescription(groupDesc);
			group.setContainer(container);
		} catch (WTPropertyVetoException e1) {
			// A vetoed description or container is only logged; the group is returned as far as it
			// got.
			logger.error(e1.getMessage());
		}

		// in case of BAC we don't care about previously processed items
		if (IXApplicationContext.BAC.equals(theImporter.getContextData().getIXApplicationContext())) {
			// BAC returns before the tag check, the UI conflict check and the upgrade skip.
			return group;
		}

        ProjectIXUtils.checkTag(ele, getRootXMLElementNameForImport());

        // This compares references with Boolean.TRUE, so only that exact instance counts; a
        // missing key or any other Boolean object reads as false.
        boolean loadFromUI = (Boolean.TRUE == MethodContext.getContext().get(LOAD_FROM_UI)); 
        boolean merge = (Boolean.TRUE == MethodContext.getContext().get(MERGE_PROFILE));

        	List profilesInConflict = getProfilesInConflict(); 
        	if (logger.isTraceEnabled() &&  null != profilesInConflict) {
            logger.trace("profilesInConflict: " + profilesInConflict.toString());
        	}
			// This reads every profile recorded as in conflict during conflict checking for this
			// method context, not only the one being created. Any existing profile therefore makes
			// this call throw when loading from the UI without merge.
			if ((null != profilesInConflict) && !profilesInConflict.isEmpty()) {
				if(loadFromUI && !merge){
					// loading from the UI without merge while the profile
					// already exists in the system
					throw new ProfileAlreadyExistsException();
				}
			}
	    
		// This parses like "enabled": a missing attribute means not upgrading.
		boolean upgrading = Boolean.valueOf(profileID.getAttribute("upgrade"))
				.booleanValue();
		if (logger.isDebugEnabled()) {
			logger.debug("upgrade value: " + upgrading);
		}
		
		// Skip profile if upgrading and it does not exist in the system
		WTGroup currentGroup = getProfileGroup(groupName, container, true);
		// When upgrading, a profile not already in the system yields null instead of a group.
		if (upgrading && (currentGroup == null)) {
			System.out.println("Profile " + groupName
					+ " does not exist in the system.  Skipping for upgrade");
			return null;
		}

        if (currentGroup != null) {
        		if (logger.isDebugEnabled()) {
        			logger.debug("profileFound: true");
        		}
        }
        
        return group;
    }

    @Override
    public List<IxbHndHelper.ElementObjectPair> storeObjects(List<IxbHndHelper.ElementObjectPair> srcList, Importer theImporter)
        throws
            WTException {

        try (ProfilePoint mainProfile = ProfilePoint.profileAction("ProfAction_ProfileExporterImporterHandler_storeObjects")) {
            LOGGER.info("ProfileExporterImporterHandler.storeObjects() start");

            int listSize = (srcList == null) ? 0 : srcList.size();

            IXApplicationContext context = theImporter.getContextData().getIXApplicationContext();

            for (int ii = 0; ii < listSize; ii++) {

                IxbHndHelper.ElementObjectPair pair = srcList.get(ii);
                WTGroup group = (WTGroup) pair.object;

                String profileName = group.getName();

                handleProfileInConflict(group);

                // create the profile group (including setting the type on it).
                WTGroup newGroup = WTContainerHelper.service
                        .createOrGetProfileGroup(profileName, group
                                .getDescription(), group.getContainer(),
                            getProfileTypeForImport());
                // A null from createOrGetProfileGroup is fatal only outside BAC; in BAC the null
                // is put into the pair.
                if (!(IXApplicationContext.BAC.equals(context))) {
                    if (newGroup == null) {
                        Object[] args = new Object[] { profileName };
                        throw new WTException(NMIxResources.class.getName(),
                            "129", args);
                    }
                }

                // The pair now holds the stored group, which the after-store phase uses.
                pair.object = newGroup;
                srcList.set(ii, pair);

                if (BACIXBHelper.isBAC(theImporter)) {

                    // set the status so that the import report could be shown to user
                    String msg = new WTMessage(ixbResource.class.getName(), "324", null).getLocalizedMessage();
                    populateStatusObjTypeInImportReport(pair.element, msg, "CREATE_SUCCESSFUL");
                }
            }
            return srcList;
        }
    }

    /**
     * This is a no implementation method. The actual implementation should be implemented in the sub-classes
     * @param e - IxbElement
     * @param msg- message for the report, upon making the change
     * @param type - type of the object which was created/updated.
     * @throws WTException
     */
	protected void populateStatusObjTypeInImportReport(IxbElement e, String msg, String type) throws WTException {
		// Sub class should implement this.
		return;
	}

    /**
     * From the name and the container, gets the profile group. If the "anyContainer" is set to false then it matches the
     * criteria.
     * @param name - profile name
     * @param container - WTConatiner where profile lives
     * @param anyContainer  True if the container in not important else false
     * @return
     */
    protected WTGroup getProfileGroup(String name, WTContainer container, boolean anyContainer) throws WTException {

        WTGroup returnGroup = WTContainerHelper.service.getProfileGroup(name, container);
        if (!anyContainer) {
            if (returnGroup != null) {
                // With anyContainer false, a group is returned only if its container equals the
                // given one.
                if (!returnGroup.getContainer().equals(container)) {
                    returnGroup = null;
                }
            }
        }

        return returnGroup;
    }

	@Override
	public void prepareForCheckConflicts(List<IxbElement> list, Importer theImporter) throws WTException {
		
		// only prepare if this is not a BAC import
		if (!IXApplicationContext.BAC.equals(theImporter.getContextData().getIXApplicationContext())) {
			// BAC imports skip the superclass preparation, just as checkConflictsForProfile skips
			// its checks for BAC.
			super.prepareForCheckConflicts(list, theImporter);
		}
	}

	@Override
	public void finalizeImport(Importer theImporter) throws WTException {

		super.finalizeImport(theImporter);

		// clear the role access cache after a BAC import
		if (BACIXBHelper.isBAC(theImporter)) {
			// The role access cache is reset only for BAC imports, after the superclass
			// finalisation.
			ProfileHelper.getFacade().resetRoleAccessCache();
		}
	}

    /**
     * This method will be used to handle cases where the profile group already exists prior to the import. If the
     * members are being merged then there is nothing that really needs to be done.
     * 
     * @param newGroup  WTGroup
     * @throws WTException
     */
    protected void handleProfileInConflict(WTGroup newGroup) throws WTException {
        // nothing currently, can be overridden by subclasses.
    }

    /**
     * Gets the list of profiles that are in conflict.
     * @return
     */
    protected List<WTGroup> getProfilesInConflict() {
        return (List<WTGroup>) MethodContext.getContext().get(
            PROFILE_IN_CONFLICT);
    }

    /**
     * Checks if the import is for BAC
     * @param theImporter - Importer
     * @return
     * @throws WTException
     */
    protected boolean isBACImport(Importer theImporter) throws WTException {
        return IXApplicationContext.BAC.equals(theImporter.getContextData().getIXApplicationContext());
    }
    
    /**
     * Gets the container for import. The container could be Org container / Site container / PDM 
     * container etc. So each sub-class should implement this method.
     * @param theImporter Importer
     * @return
     * @throws WTException
     */
    protected WTContainer getContainerForImport(Importer theImporter) throws WTException {
        //default handling for Site and PDM Containers
        return theImporter.getTargetContainerRef().getReferencedContainer();
    }

    /**
     * Gets the name of the XML tag to be created when exporting objects of this type.
     */
    abstract protected String getRootXMLElementNameForExport();

    /**
     * Gets the name of the XML tag to look for when importing objects of this type.
     */
    abstract protected String getRootXMLElementNameForImport();

    /**
     * Gets the profile type for import. Should be implemented by the sub-classes who extend this class
     * @return
     */
    abstract protected Profile.Type getProfileTypeForImport();
    
    /**
     * gets the boolean value to test whether the profile needs to be enabled or not
	 * @param profileID the ixb element for profileID
	 * @return true if the profile is enabled else false
	 */
	protected boolean getProfileEnabledValueInImport(IxbElement profileID) throws WTException {
		// Boolean.valueOf is true only for "true" in any letter case. A missing attribute, "yes"
		// or "1" all give false, so a profileID element without "enabled" imports as a disabled
		// profile.
		return Boolean.valueOf(profileID.getAttribute("enabled")).booleanValue();
	}
}
