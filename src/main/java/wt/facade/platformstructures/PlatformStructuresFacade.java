package wt.facade.platformstructures;

import java.util.Map;
import java.util.Set;

import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.org.LicenseGroups;
import wt.org.OrganizationServicesHelper;
import wt.org.Profile;
import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.session.SessionHelper;
import wt.util.InstalledProperties;
import wt.util.WTException;

/**
 * 
 * A facade class to encapsulate platform structures-related checks
 * 
 */
public class PlatformStructuresFacade {

  /**
   * Determine whether the Platform Structures is installed or not
   * @return true if Platform Structure is installed
   */
  public static boolean isInstalled() {
    return InstalledProperties.isInstalled("Windchill.PlatformStructures");
  }

  /**
   * Determine whether the LicenseGroups.PLATFORM_STRUCTURES license is granted to the user in the current session
   * @throws WTException Thrown if there are any issues when retrieving the profile group for the user
   * @return true if the license is granted, 
   *         false if the Platform Structures is not installed
   */
  public static boolean isPlatformStructuresUser() throws WTException {
    return isPlatformStructuresUser(SessionHelper.getPrincipal());
  }

  /**
   * Determine whether the LicenseGroups.PLATFORM_STRUCTURES license is granted to the given principal;
   * site administrators are always granted
   * @throws WTException Thrown if there are any issues when retrieving the profile group for the user
   * @return true if the license is granted, 
   *         false if the Platform Structures is not installed
   */
  public static boolean isPlatformStructuresUser(WTPrincipal principal) throws WTException {
    
    if (!isInstalled()) {
      return false;
    }
    
    if (isSiteAdmin(principal)) {
    	return true;
    }
    
    if (principal instanceof WTUser) {
        @SuppressWarnings("unchecked")
		Map<Boolean, Set<Profile>> groups = WTContainerHelper.service.getProfileGroupsForUser((WTUser) principal, Profile.Type.LICENSE);
        Object obj = groups.get(Boolean.TRUE);
        if ((obj instanceof Set) && !((Set)obj).isEmpty()) {
            return true;
        }
    }
    
    return OrganizationServicesHelper.manager.isMember(LicenseGroups.PLATFORM_STRUCTURES, principal);
  }

  public static boolean isSiteAdmin(WTPrincipal principal) throws WTException {
	  boolean isAdmin = false;
      WTContainerRef site = WTContainerHelper.service.getExchangeRef();
      if (site != null) {
          isAdmin = WTContainerHelper.service.isAdministrator(site, principal);
      }
      
      return isAdmin;
  }
}
