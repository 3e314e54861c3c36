package wt.inf.container;

import java.util.Enumeration;
import java.util.Iterator;

import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.org.OrganizationServicesEvent;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.services.ServiceEventListenerAdapter;
import wt.session.SessionServerHelper;
import wt.util.DebugProperties;
import wt.util.DebugWriter;
import wt.util.WTException;

/** Listens for organization services events and takes appropriate action.
 *
 */
final class OrganizationServiceEventHandler {
  private static final String RESOURCE =
        "wt.inf.container.containerResource";

  private static final String CLASSNAME = OrganizationServiceEventHandler.class.getName();
  private static final boolean DEBUG = DebugProperties.isDebugOn(CLASSNAME);
  private static final DebugWriter LOG = DEBUG ? DebugProperties.getWriter(CLASSNAME) : null;
  
  private static final String MEMBERSHIP_CHANGE = "MEMBERSHIP_CHANGE".toString();
 
  private final StandardWTContainerService service;
  
  OrganizationServiceEventHandler (StandardWTContainerService theManager) throws WTException {
    this.service = theManager;
    addEventListeners(theManager);
  }

  /** Register interest in membership change events
   * so that necessary cache entries can be cleared.
   */
  private void addEventListeners(StandardWTContainerService theManager) throws WTException {
    theManager.getManagerService().addEventListener(new ServiceEventListenerAdapter(theManager.getConceptualClassname()) {
      public void notifyVetoableEvent(Object event) throws WTException {

        // Only MEMBERSHIP_CHANGE events are acted on, matching the key the listener is registered
        // under.
        OrganizationServicesEvent oe = (OrganizationServicesEvent) event;
        if (!oe.getEventType().equals(MEMBERSHIP_CHANGE)) {
          return;
        }

        WTCollection membersRef = oe.getMemberRefs();
        WTPrincipal groupModified = (WTPrincipal)oe.getEventTarget();
        String changeType = oe.getChangeType();

        Iterator iter = membersRef.iterator();

        // Access checks are off so principals and group membership can be resolved for any member.
        // The saved mode is restored in finally.
        boolean savedEnforcement = SessionServerHelper.manager.setAccessEnforced(false);

        try {
          while(iter.hasNext()) {
            WTPrincipalReference memberRef = (WTPrincipalReference)iter.next();
            if(memberRef != null) {
              // A failure for one member is logged and skipped so the remaining members are still processed.
              try {
                removeUsersFromProfileGroupsCache(memberRef.getPrincipal(), groupModified, changeType);
              } catch(Exception e) {
                e.printStackTrace();
              }
            }
          }
        } finally {
          SessionServerHelper.manager.setAccessEnforced(savedEnforcement);
        }
      }
    } , OrganizationServicesEvent.generateEventKey("MEMBERSHIP_CHANGE"));
  }

  /** This method is used recursively to remove users from the
   * profileGroupsCache.
   * @param principal The principal who's membership has changed.
   * @param propagate The group/user whose membership changed.
   * @param changeType The type of membership change.
   */
  private void removeUsersFromProfileGroupsCache(WTPrincipal principal, WTPrincipal propagate, String changeType) throws WTException {
    // Users are evicted from the profile groups cache by object identifier. Groups are walked
    // recursively down to their users.
    if(principal instanceof WTUser) {
      if (DEBUG) {
        if(DebugProperties.isReport(this)) {
          LOG.report(new StringBuffer().append("User ")
                    .append(PersistenceHelper.getObjectIdentifier(principal))
                    .append(" removed from ProfleGroupsCache due to changes in group membership").toString());
        }
      }
      StandardWTContainerService.getProfileGroupsCache().remove(PersistenceHelper.getObjectIdentifier(principal));
    } else {
      boolean isInProfileRole = false;
      // On REMOVE the member no longer lists the modified group as a parent, so the modified
      // group's parents are checked instead. For other change types the member's own parents,
      // which now include that group, are checked.
      if (changeType.equals("REMOVE")) {
        isInProfileRole = isProfileInParentGroup(propagate);
      } else {
        isInProfileRole = isProfileInParentGroup(principal);
      }
      // A group outside any profile group is skipped, and none of its users are evicted.
      if(isInProfileRole) {
        Enumeration members = OrganizationServicesHelper.manager.members((WTGroup)principal, true);
        while(members.hasMoreElements()) {
          removeUsersFromProfileGroupsCache((WTPrincipal)members.nextElement(), propagate, changeType);
        }
      }
    }
  }

  /** Checks if this group is one of the profile groups
   * @param p The principal to check
   * @return true if it is a profile group. Else returns false
   */
  private boolean isProfileGroup(WTPrincipal p) {
    // Only an internal group named PROFILE_GROUPS or DISABLED_PROFILE_GROUPS counts. Any other
    // principal gives false.
    if(p instanceof WTGroup) {
      WTGroup group = (WTGroup)p;
      String _name = group.getName();
      if( group.isInternal() && ( _name.equals(WTContainerHelper.PROFILE_GROUPS) || _name.equals(WTContainerHelper.DISABLED_PROFILE_GROUPS) ) ) {
        return true;
      }
    }
    return false;
  }

  private boolean isProfileInParentGroup(WTPrincipal principal) throws WTException {
    Enumeration parentGroups = OrganizationServicesHelper.manager.parentGroups(principal);
    while(parentGroups.hasMoreElements()) {
      WTPrincipalReference pref = (WTPrincipalReference)parentGroups.nextElement();
      if(isProfileGroup(pref.getPrincipal())) {
        return true;
      }
    }
    return false;
  }
}
