/*
 * Imports and exports profile groups (WTGroup) whose XML root is ExportedProfileInfo, with a
 * separate path when the import runs in the BAC application context. In BAC,
 * findAmongExistingObjectsInternalForBAC first matches elements to existing groups by identity and
 * then, depending on the flag and subcontext, by name inside the element's container path.
 * checkConflictsForBAC walks those pairs and records access, modify-stamp, principal, attribute
 * and, for synchronized systems, duplicate-name conflicts. Outside BAC, conflict checks go to the
 * superclass and every element is paired with no existing object. Import-cache entries are keyed
 * by the element's business identity and tagged with the type "Profile".
 */
package wt.ixb.handlers.netmarkets;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.access.AccessControlHelper;
import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.admin.AdminDomainRef;
import wt.clients.ixb.ixbResource;
import wt.facade.ixb.IxbElement;
import wt.fc.collections.WTHashSet;
import wt.inf.container.ContainerPathException;
import wt.inf.container.DirectoryHelperSvr;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.bac.BACIXHandlerIfc;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.org.Profile;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTMessage;

@ExportableType(
    handlerType   = "Class",
    className     = WTGroup.class,
    superClass    = AbstractProfileExportImportHandler.class,
    generateCode  = false,
    rootTag       = "ExportedProfileInfo"
)
public class ProfileExportImportHandler extends _ProfileExportImportHandler
    implements BACIXHandlerIfc
{

  /**
   * Keys of the map built by findAmongExistingObjectsInternalForBAC: identity matches, name
   * matches, and the union of both.
   */
  private static final String FOUNDBYID   = "FOUNDBYID";
  private static final String FOUNDBYBUSINESSID   = "FOUNDBYBUSINESSID";
  private static final String ALLFOUNDOBJECTS     = "ALLFOUNDOBJECTS";
  private static final String PROFILE_OBJ_TYPE    = "Profile";

  private static Logger logger = LogR.getLogger(ProfileExportImportHandler.class.getName());
  
  /**
   * Only the exact BAC context takes the profile-specific conflict path; every other context,
   * including a null one, uses the inherited checks.
   */
  @Override
  public void checkConflicts (
      List<IxbElement> annotatedElements,
      Importer importer)
      throws WTException
  {
    IXApplicationContext context = importer.getContextData().getIXApplicationContext();

    if (IXApplicationContext.BAC.equals(context)) {
      checkConflictsForBAC(annotatedElements, importer);
    }
    else {
      super.checkConflicts(annotatedElements, importer);
    }
  }


  /**
   * Reads the business identity using the ExportedProfileInfo selector and records the type
   * "Profile" for it in the import cache. The returned identity is what the conflict checks use as
   * the object id.
   */
  private String setObjectTypeInImportCache(IxbElement element) throws WTException {

    String businessIdentity = BACIXBHelper.getIdentityFromElement(element, getSelectorForIdentityDelegate());

    BACIXBHelper.setObjectTypeInImportCache(businessIdentity, getObjectType());
    return businessIdentity;
  }

  private void checkConflictsForBAC(List<IxbElement> annotatedElements, Importer importer)
          throws WTException {
    // Passing true lets the subcontext decide whether unmatched elements are also searched by
    // name.
    Map<String, List<IxbHndHelper.ElementObjectPair>> foundObjectsMap = findAmongExistingObjectsInternalForBAC(annotatedElements, importer, true);
    // ALLFOUNDOBJECTS holds the same pair instances as FOUNDBYID plus the name pairs, so the
    // contains check below picks out exactly the identity matches.
    List<IxbHndHelper.ElementObjectPair> foundObjects = foundObjectsMap.get(ALLFOUNDOBJECTS);
    List<IxbHndHelper.ElementObjectPair> foundObjectsById = foundObjectsMap.get(FOUNDBYID);
    // One set is shared by all elements in the loop and passed to every checkConflictForContainer
    // call.
    WTHashSet importedContainers = new WTHashSet();

    IxbElement element;
    WTGroup profile;

    WTPrincipal currentUser = SessionHelper.getPrincipal();
    String profileClassName = WTGroup.class.getName();

    for(IxbHndHelper.ElementObjectPair pair : foundObjects) {
      element    = pair.element;
      String objectId = setObjectTypeInImportCache(element);

      profile = (WTGroup)pair.object;
      String fullyQualifiedName = element.getElement("profileID").getValue("name");
      String objectContainerPath = element.getElement("objectContainerPath").getValue();

      WTContainer container = checkConflictForContainer(importedContainers, element, importer, objectId, currentUser, objectContainerPath);

      // The principal domain stays null when the container could not be resolved, and that skips
      // the create-access checks for a new profile.
      AdminDomainRef pdr = null;
      if(container != null) {
        pdr = DirectoryHelperSvr.getPrincipalDomainRef(container);
      }

      if(profile != null) {

        // The element is flagged in the method context while its checks run; the flag is removed
        // at the end of the loop body.
        MethodContext.getContext().put(element, true);

        // An existing profile that the current user cannot modify gets a conflict and is logged as
        // not authorized.
        if (!AccessControlHelper.manager.hasAccess(profile, AccessPermission.MODIFY)) {
          IXBImpConflict conflict = new IXBImpConflict( "wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
              "NO_MODIFY_ACCESS_FOR_OBJECT", new Object[] { fullyQualifiedName }, "ObjectID/localId", objectId, objectId,
              true);
          importer.generalConflictSet.addConflict(IXBConflictType.NO_MODIFY_ACCESS_FOR_OBJECT,
              conflict, element, importer, null);
          AccessControlServerHelper.manager.logNotAuthorized(profile,currentUser, AccessPermission.MODIFY);
        }


        // Modify-stamp comparison applies only to profiles matched by identity, not to those
        // matched by name.
        if (foundObjectsById.contains(pair)) {
          checkConflictForModifyStamp(element, profile, importer, fullyQualifiedName, objectId);
        }

      }
      //Create profile logic. profile object does not exist.
      else {
        if(pdr != null) {
          // A group is built in memory only to test CREATE and MODIFY access in the container's
          // principal domain. Nothing here saves it.
          profile = WTGroup.newWTGroup(fullyQualifiedName);
          profile.setDomainRef(pdr);
          if(!(AccessControlHelper.manager.hasAccess(profile,AccessPermission.CREATE))) {
            IXBImpConflict conflict = new IXBImpConflict( "wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                "NO_CREATE_ACCESS_FOR_OBJECT", new Object[] { profileClassName }, "objectContainerPath", objectContainerPath, objectId, true);
            importer.generalConflictSet.addConflict(IXBConflictType.NO_CREATE_ACCESS_FOR_OBJECT, conflict, element, importer, null);
            AccessControlServerHelper.manager.logNotAuthorized(profile, currentUser, AccessPermission.CREATE);
          }
          if(!(AccessControlHelper.manager.hasAccess(profile,AccessPermission.MODIFY))) {
            IXBImpConflict conflict = new IXBImpConflict( "wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                "NO_MODIFY_ACCESS_FOR_OBJECT", new Object[] { profileClassName }, "objectContainerPath", objectContainerPath, objectId, true);
            importer.generalConflictSet.addConflict(IXBConflictType.NO_MODIFY_ACCESS_FOR_OBJECT, conflict, element, importer, null);
            AccessControlServerHelper.manager.logNotAuthorized(profile, currentUser, AccessPermission.MODIFY);
          }
        }


      }

      // Principal and attribute checks run for every pair, whether the profile already exists or
      // not.
      checkConflictsForPrincipals(element, container == null ? null : WTContainerRef
          .newWTContainerRef(container), importer, objectId);

      checkConflictsForAttributes(element, importer, objectId);

      MethodContext context = MethodContext.getContext();
      context.remove(element);

    }

    // Duplicate-name checking for synchronized systems runs after the main loop, over the same
    // pairs.
    IXApplicationContext context = importer.getContextData().getIXApplicationContext();
    IXApplicationContext subContext = context.getSubContext();

    if(IXApplicationContext.SYNCHRONIZED.equals(subContext)) {
      checkBACConflictsForSynchronizedSystems(foundObjects, importer);
    }
  }

  /**
   * In the synchronized subcontext, unmatched elements were not searched by name. This method
   * looks up a profile with the same name in the element's container and records
   * PROFILE_NAME_EXISTS_IN_SAME_CONTEXT when one is found. Access enforcement is turned off for
   * each lookup and restored in the finally block. An unresolvable container path is logged, and
   * that element is skipped.
   */
  private void checkBACConflictsForSynchronizedSystems(List<IxbHndHelper.ElementObjectPair> foundObjects, Importer importer) throws WTException {
    for(IxbHndHelper.ElementObjectPair pair : foundObjects) {
      IxbElement element = pair.element;
      WTGroup profile = (WTGroup)pair.object;
      String objectId = setObjectTypeInImportCache(element);
      String fullyQualifiedName = element.getElement("profileID").getValue("name");
      String objectContainerPath = element.getElement("objectContainerPath").getValue();
      WTContainer container = null;

      boolean currentAccessVal = SessionServerHelper.manager.setAccessEnforced(false);

      try {
        WTContainerRef containerRef = WTContainerHelper.service.getByPath(objectContainerPath);
        if(containerRef != null) {
          container = containerRef.getReferencedContainer();

          // Only pairs without a matched profile are checked, since an existing match is an
          // update, not a clash.
          if(profile == null) {

            WTGroup existingProfile = getProfileGroup(fullyQualifiedName, container, false);

            if(existingProfile != null) {
              MethodContext.getContext().put(element, true);
              IXBImpConflict conflict = new IXBImpConflict( "wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                  "PROFILE_NAME_EXISTS_IN_SAME_CONTEXT",
                  new Object[] {fullyQualifiedName, objectContainerPath},
                  "objectContainerPath",
                  objectContainerPath, objectId, true);

              importer.generalConflictSet.addConflict( IXBConflictType.PROFILE_NAME_EXISTS_IN_SAME_CONTEXT, conflict, element, importer, null);
              MethodContext.getContext().remove(element);
            }

          }
        }

      }
      catch (ContainerPathException containerPathEx) {
        logger.error("Ignoring " + containerPathEx.getLocalizedMessage() + " in checkBACConflictsForSynchronizedSystems");
      } finally {
        SessionServerHelper.manager.setAccessEnforced(currentAccessVal);
      }
    }
  }

  /**
   * In BAC this passes false, so every unmatched element is searched by name whatever the
   * subcontext. Outside BAC each element is paired with null, so every profile is treated as new.
   */
  @Override
  protected List<IxbHndHelper.ElementObjectPair> findAmongExistingObjectsInternal(List<IxbElement> elements,
                                                                                  Importer importer)
      throws WTException
  {

    IXApplicationContext context = importer.getContextData().getIXApplicationContext();

    if(IXApplicationContext.BAC.equals(context))
    {
      Map<String,List<IxbHndHelper.ElementObjectPair>> foundObjectsMap = findAmongExistingObjectsInternalForBAC( elements, importer, false);
      return foundObjectsMap.get(ALLFOUNDOBJECTS);
    }
    else {
      List<IxbHndHelper.ElementObjectPair> retVal = new ArrayList<>();

      IxbElement element;

      for (int count = 0; count < elements.size(); count++) {
        element = elements.get(count);

        retVal.add(new IxbHndHelper.ElementObjectPair(element, null));
      }
      return retVal;
    }
  }

  /**
    1. Get profiles by ID
    2. Get profiles by Name ONLY if profile by ID not found. Name search applies only to BAC apps.
   */

  private Map<String,List<IxbHndHelper.ElementObjectPair>>
      findAmongExistingObjectsInternalForBAC( List<IxbElement> elements,
                                            Importer importer,
                                            boolean getAllObjectsWithName)
                                            throws WTException
  {
    // All three lists are put into the map. ALLFOUNDOBJECTS is filled after it is stored, which
    // still works because the map holds a reference to the list.
    Map<String,List<IxbHndHelper.ElementObjectPair>> retMap = new HashMap<>();
    List<IxbElement> failedElements = new ArrayList<>();
    List<IxbHndHelper.ElementObjectPair> foundObjects = new ArrayList<>();
    List<IxbHndHelper.ElementObjectPair> foundObjectsByName = new ArrayList<>();
    List<IxbHndHelper.ElementObjectPair> foundByIdentity = null;
    // Lookups run with access enforcement off so that profiles the user cannot read are still
    // found. The previous setting is restored in the finally block even when a lookup throws.
    boolean currentAccessValue = SessionServerHelper.manager.setAccessEnforced(false);
    try {
      // Elements that findAdminObjects does not match end up in failedElements, and only those go
      // on to the name search.
      foundByIdentity = IxbHndHelper.findAdminObjects(elements, importer, failedElements, this);

      // A disabled profile found by identity keeps its pair but loses its object. It therefore
      // counts as not found, and its element gets no name search.
      foundByIdentity = ignoreDisabledProfiles(foundByIdentity);

      retMap.put(FOUNDBYID, foundByIdentity);

      IXApplicationContext context = importer.getContextData().getIXApplicationContext();

      // Outcomes: flag true in BAC with subcontext INDEPENDENT_SYSTEM or SELECTIVEMODE searches by
      // name. Flag true in BAC with any other subcontext, including null, pairs the unmatched
      // elements with null. Flag true outside BAC, or flag false, searches by name.
      if(getAllObjectsWithName) {
        if (context != null && IXApplicationContext.BAC.equals(context)) {
          // here the main context is BAC, so checking it's sub context
          IXApplicationContext subContext = context.getSubContext();
          if (subContext != null && (subContext.equals(IXApplicationContext.INDEPENDENT_SYSTEM) ||
              subContext.equals(IXApplicationContext.SELECTIVEMODE))) {

            foundObjectsByName.addAll(findObjectByBusinessIdentity(failedElements, importer));
          }
          else {
            IxbElement element;

            for (int count = 0; count < failedElements.size(); count++) {
              element = failedElements.get(count);

              foundObjectsByName.add(new IxbHndHelper.ElementObjectPair(element, null));
            }
          }
        }
        else {
          foundObjectsByName.addAll(findObjectByBusinessIdentity(failedElements, importer));
        }
      }
      else {
        foundObjectsByName.addAll(findObjectByBusinessIdentity(failedElements, importer));
      }

      retMap.put(FOUNDBYBUSINESSID, foundObjectsByName);

      retMap.put(ALLFOUNDOBJECTS, foundObjects);

      // Name matches come before identity matches in the combined list.
      foundObjects.addAll(foundObjectsByName);
      foundObjects.addAll(foundByIdentity);
    }
    finally {
      SessionServerHelper.manager.setAccessEnforced(currentAccessValue);
    }

    return retMap;
  }


  /**
   * Changes the given pairs in place and returns the same list.
   */
  private List<IxbHndHelper.ElementObjectPair>
  ignoreDisabledProfiles(List<IxbHndHelper.ElementObjectPair> pairs) {
    for(IxbHndHelper.ElementObjectPair pair : pairs) {
      WTGroup profile = (WTGroup)pair.object;
      if(profile != null && profile.isDisabled()) {
        pair.object = null;
      }
    }
    return pairs;
  }

  /**
   * Outside BAC every element is paired with null. In BAC the profile name is looked up in the
   * container named by objectContainerPath. When that path cannot be resolved, the importer's
   * target container is used instead. When a profile is found, the search mechanism message is
   * written to the import report cache for that element.
   */
  private List<IxbHndHelper.ElementObjectPair> findObjectByBusinessIdentity(List<IxbElement> elements,
                                                                     Importer importer)
      throws WTException
  {
    List<IxbHndHelper.ElementObjectPair> retVal       = new ArrayList<>();

    IXApplicationContext context = importer.getContextData().getIXApplicationContext();
    WTContainer targetContainer = importer.getTargetContainerRef().getReferencedContainer();
    WTContainer container = targetContainer;

    IxbElement element;
    String     profileName;

    for (int count = 0; count < elements.size(); count++) {
      element = elements.get(count);
      if( !IXApplicationContext.BAC.equals(context)) {
        retVal.add(new IxbHndHelper.ElementObjectPair(element, null));
      }
      else {
        profileName = element.getElement("profileID").getValue("name");

        WTContainerRef containerRef = null;
        // The container is reset for each element so that one element's resolved path does not
        // carry over to the next.
        container = targetContainer;

        if ( IXApplicationContext.BAC.equals(context)) {
          String containerPath = element.getElement("objectContainerPath").getValue();

          try {
             containerRef =  WTContainerHelper.service.getByPath(containerPath);
          }
          catch (ContainerPathException containerPathEx) {
            logger.error("Ignoring " + containerPathEx.getLocalizedMessage() + "in findObjectByBusinessIdentity");
          }

          if(containerRef != null) {
            container = (WTContainer)containerRef.getObject();
          }

        }

        WTGroup profile = null;

        if(container != null) {
          profile = getProfileGroup(profileName, container, false);
          // This info line is logged whenever a container is available, even when no profile was
          // found.
          LOGGER.info("*****BAC***** Object found by business identity. - " +
              element.getValue("ObjectID/localId"));
        }
        retVal.add(new IxbHndHelper.ElementObjectPair(element, profile));

        //If objects are found in the BAC case, then populate the search mechanism in the import report.
        if (BACIXBHelper.isBAC(importer)) {
          if (profile != null) {
            WTMessage wtMessage = new WTMessage(ixbResource.class.getName(),
                "330", null);
            String messageString = wtMessage.getLocalizedMessage();
            // populate the import report
            IxbHndHelper.populateSearchMechObjTypeInImportReportCache(element, messageString, this);
          }
        }
      }
    }

    return retVal;
  }

  /**
   * Records the status, the object type and the summary in the import cache under the element's
   * business identity.
   */
  @Override
  protected void populateStatusObjTypeInImportReport(IxbElement element,
                 String status,
                 String summary)
                 throws WTException {
    String identityDelegate = getSelectorForIdentityDelegate();
    String objectType = getObjectType();

    String businessIdentity = BACIXBHelper.getIdentityFromElement(element, identityDelegate);
    BACIXBHelper.setImportStatusInImportCache(businessIdentity, status);
    BACIXBHelper.setObjectTypeInImportCache(businessIdentity, objectType);
    BACIXBHelper.setImportSummaryInImportCache(businessIdentity, summary);
  }

  @Override
  public String getObjectType() throws WTException {
    return PROFILE_OBJ_TYPE;
  }

  /**
   * The identity selector is the same name as the root XML element used for import and export.
   */
  @Override
  public String getSelectorForIdentityDelegate() throws WTException {
    return "ExportedProfileInfo";
  }

  @Override
  protected String getRootXMLElementNameForImport()
  {
    return "ExportedProfileInfo";
  }

  @Override
  protected String getRootXMLElementNameForExport() {
    return "ExportedProfileInfo";
  }

  /**
   * Imported profiles are always of the standard profile type.
   */
  @Override
  protected Profile.Type getProfileTypeForImport() {
    return Profile.Type.STANDARD;
  }
}
