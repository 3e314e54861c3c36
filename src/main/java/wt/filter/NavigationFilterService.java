/*
 * Declares four overloads that list navigation criteria for a container and a user, each mapped to
 * a Boolean. Each longer form adds one parameter at the end: token, then filterOwned, then
 * filterInherited.
 */
package wt.filter;

import java.util.Map;
import java.util.Set;

import wt.inf.container.WTContainerRef;
import wt.method.RemoteInterface;
import wt.org.WTUser;
import wt.util.WTException;

/** Lists the navigation criteria a user may pick, with whether each is shown to the user. */
@RemoteInterface
public interface NavigationFilterService {
	Map<NavigationCriteria, Boolean> listNavigationCriteriaWithVisibility(WTContainerRef container, WTUser user, boolean includeUserSharedNC,
			boolean includeOrgSharedNC, Set<FilterTemplate> restrictToTemplates) throws WTException;

	/**
	 * Adds a token after user.
	 */
	Map<NavigationCriteria, Boolean> listNavigationCriteriaWithVisibility(WTContainerRef container, WTUser user, String token, boolean includeUserSharedNC,
			boolean includeOrgSharedNC, Set<FilterTemplate> restrictToTemplates) throws WTException;

	/**
	 * Adds filterOwned at the end.
	 */
	Map<NavigationCriteria, Boolean> listNavigationCriteriaWithVisibility(WTContainerRef container, WTUser user, String token, boolean includeUserSharedNC,
			boolean includeOrgSharedNC, Set<FilterTemplate> restrictToTemplates, boolean filterOwned) throws WTException;

	/**
	 * Adds filterInherited after filterOwned.
	 */
	Map<NavigationCriteria, Boolean> listNavigationCriteriaWithVisibility(WTContainerRef container, WTUser user, String token, boolean includeUserSharedNC,
			boolean includeOrgSharedNC, Set<FilterTemplate> restrictToTemplates, boolean filterOwned, boolean filterInherited) throws WTException;
}
