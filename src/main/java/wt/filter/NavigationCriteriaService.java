/*
 * Declares the operations on navigation criteria: defaults per seeds and context, a keyed cache,
 * JSON conversion, saving and deleting, loading of stored parts, copies, owner lookups, show, hide
 * and sharing by object identifier, listing, lookup by name, verification and comparison. Many
 * come in overloads in which one form adds a single parameter, such as a container, populated or
 * loadCompletelyFilledObjects. NavigationCriteriaServicePersistenceEventListener vetoes a store or
 * modify of a NavigationCriteria when the transaction's global map lacks SAVE_NAV_CRITERIA_KEY,
 * and a delete when it lacks DELETE_NAV_CRITERIA_KEY.
 */
package wt.filter;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import wt.fc.ObjectIdentifier;
import wt.fc.WTObject;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.filter.compare.NavCriteriaComparisonResult;
import wt.inf.container.WTContainerRef;
import wt.method.RemoteInterface;
import wt.org.WTUser;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;
import wt.vc.config.ConfigSpecVerificationResult;

/** Saves, finds, caches, converts, copies and compares navigation criteria. */
@RemoteInterface
public interface NavigationCriteriaService {
	String[] getRequiredCollectionModifiers(NavigationCriteria navCriteria);

	/**
	 * The seeds are passed both on their own and inside the context.
	 * NavCriteriaContext.calculateDerivedParameters can fill the context's unset applicable type
	 * and container from the context's seeds.
	 */
	NavigationCriteria getDefaultNavigationCriteria(WTCollection seeds, NavCriteriaContext context) throws WTException;

	NavigationCriteria getUserDefaultNavigationCriteria(WTCollection seeds, NavCriteriaContext context) throws WTException;

	void setUserDefaultNavCriteria(NavCriteriaContext context) throws WTException;

	void unsetUserDefaultNavCriteria(NavCriteriaContext context) throws WTException;

	String getUserDefaultNavCriteriaId(NavCriteriaContext context) throws WTException;

	/**
	 * The first form takes no key and the second takes a caller's key, and both return a String.
	 * The get, update and remove calls take a key together with a NavCriteriaCacheId, so a caller
	 * keeps both.
	 */
	String cacheNavigationCriteria(NavigationCriteria navCriteria, NavCriteriaCacheId cacheId) throws WTException;

	String cacheNavigationCriteria(String cacheKey, NavigationCriteria navCriteria, NavCriteriaCacheId cacheId) throws WTException;

	NavigationCriteria getCachedNavigationCriteria(String cacheKey, NavCriteriaCacheId cacheId) throws WTException;

	void updateCachedNavigationCriteria(String cacheKey, NavigationCriteria navCriteria, NavCriteriaCacheId cacheId) throws WTException;

	void removeCachedNavigationCriteria(String cacheKey, NavCriteriaCacheId cacheId) throws WTException;

	/**
	 * These three match the signatures of NavCriteriaJSONHelper's methods, whose JSON keeps each
	 * config spec and filter as a class name plus Base64 state.
	 */
	String getJSONFromNavigationCriteria(NavigationCriteria navCriteria) throws WTException;

	NavigationCriteria getNavigationCriteriaFromJSON(String json) throws WTException;

	NavigationCriteria updateNavigationCriteriaFromJSON(NavigationCriteria navCriteria, String json) throws WTException;

	NavigationCriteria saveNavigationCriteria(NavigationCriteria navCriteria) throws WTException;

	WTCollection saveNavigationCriterias(WTCollection navCriteriaColl) throws WTException;

	NavigationCriteria deleteNavigationCriteria(NavigationCriteria navCriteria) throws WTException;

	WTSet deleteNavigationCriterias(WTSet navCriteriaColl) throws WTException;

	void deleteFilter(NavigationFilter2 filter) throws WTException;

	void deleteFilters(WTSet filterCollection) throws WTException;

	NavigationCriteria getPopulatedNavigationCriteria(NavigationCriteria navCriteria) throws WTException;

	NavigationCriteria populateConfigSpecs(NavigationCriteria navCriteria) throws WTException;

	NavigationCriteria populateNavigationFilters(NavigationCriteria navCriteria) throws WTException;

	NavigationCriteria getDeepCopy(NavigationCriteria navCriteria) throws WTException;

	NavigationCriteria getDeepCopy(NavigationCriteria navCriteria, WTContainerRef container) throws WTException;

	NavigationCriteria copyNavCriteria(NavigationCriteria master, NavigationCriteria slave) throws WTException;

	NavigationCriteria copyNavCriteria(NavigationCriteria master, NavigationCriteria slave, WTContainerRef container) throws WTException;

	WTCollection getOwnedNavigationCriterias(NavigationCriteriaOwner owner) throws WTException;

	WTCollection getOwnedNavigationCriterias(NavigationCriteriaOwner owner, boolean loadCompletelyFilledObjects) throws WTException;

	WTKeyedMap getOwnedNavigationCriterias(WTCollection ownerColl) throws WTException;

	WTKeyedMap getOwnedNavigationCriterias(WTCollection ownerColl, boolean loadCompletelyFilledObjects) throws WTException;

	/**
	 * These take ObjectIdentifier values, not loaded criteria.
	 * NavigationCriteriaServerHelper.isShowNavCriteriaLinkExists checks for a ShowNavCriteriaLink
	 * between a user and a criteria's identifier.
	 */
	void hideNavCriteria(Collection<ObjectIdentifier> navCriteriaOIDs) throws WTException;

	void showNavCriteria(Collection<ObjectIdentifier> navCriteriaOIDs) throws WTException;

	void toggleShowHideNavCriteria(Collection<ObjectIdentifier> navCriteriaOIDs) throws WTException;

	void toggleSharedToAll(Collection<ObjectIdentifier> navCriteriaOIDs) throws WTException;

	/**
	 * The overloads add container, token, restrictToTemplates, filterOwned and filterInherited in
	 * turn. The two longest put container before user and have the same parameters as two of
	 * NavigationFilterService's forms.
	 */
	Map<NavigationCriteria, Boolean> listNavigationCriteriaWithVisibility(WTUser user, boolean includeUserSharedNC, boolean includeOrgSharedNC) throws WTException;

	Map<NavigationCriteria, Boolean> listNavigationCriteriaWithVisibility(WTUser user, WTContainerRef container, boolean includeUserSharedNC, boolean includeOrgSharedNC) throws WTException;

	Map<NavigationCriteria, Boolean> listNavigationCriteriaWithVisibility(WTUser user, WTContainerRef container, String token, boolean includeUserSharedNC, boolean includeOrgSharedNC) throws WTException;

	Map<NavigationCriteria, Boolean> listNavigationCriteriaWithVisibility(WTContainerRef container, WTUser user, String token, boolean includeUserSharedNC, boolean includeOrgSharedNC, Set<FilterTemplate> restrictToTemplates, boolean filterOwned) throws WTException;

	Map<NavigationCriteria, Boolean> listNavigationCriteriaWithVisibility(WTContainerRef container, WTUser user, String token, boolean includeUserSharedNC, boolean includeOrgSharedNC, Set<FilterTemplate> restrictToTemplates, boolean filterOwned, boolean filterInherited) throws WTException;

	NavigationCriteria getNavigationCriteria(String name) throws WTException;

	NavigationCriteria getNavigationCriteria(String name, boolean populated) throws WTException;

	NavigationCriteria getNavigationCriteria(String name, WTObject owner) throws WTException;

	NavigationCriteria getNavigationCriteria(String name, WTObject owner, boolean populated) throws WTException;

	/**
	 * Each verification returns a map with a result per filter or per config spec, and both also
	 * take the NavCriteriaContext.
	 */
	Map<NavigationFilter2, FilterVerificationResult> verifyFilters(NavigationCriteria navCriteria, NavCriteriaContext context) throws WTException;

	Map<ConfigSpec, ConfigSpecVerificationResult> verifyConfigSpecs(NavigationCriteria navCriteria, NavCriteriaContext context) throws WTException;

	/**
	 * In DefaultNavCriteriaComparisonResult, the result is equivalent exactly when no
	 * NavCriteriaDifference was recorded.
	 */
	NavCriteriaComparisonResult compare(NavigationCriteria navCriteria1, NavigationCriteria navCriteria2) throws WTException;
}
