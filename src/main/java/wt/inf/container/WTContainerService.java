package wt.inf.container;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;

import wt.admin.AdminDomainRef;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.inf.library.WTLibrary;
import wt.method.RemoteInterface;
import wt.org.DirectoryContextProvider;
import wt.org.DirectorySubtree;
import wt.org.Profile;
import wt.org.WTGroup;
import wt.org.WTOrganization;
import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * This interface provides the client-side container APIs.
 *
 * @see WTContainer
 * @see WTContainerHelper
 * @see WTContainerServerHelper
 */

@RemoteInterface
public interface WTContainerService
{
	/**
	 * A client-side API for determining if the given user has create privileges for the given container.
	 *
	 * @param wtclass
	 *            the <code>WTContainer</code> subclass for which the create privileges are being checked.
	 * @param user
	 *            the client/user to be tested for create privileges.
	 *
	 * @return true, if the given user has create privileges for the given container.
	 */
	boolean canCreate(Class wtclass, WTUser user) throws WTException;

	/**
	 * A client-side API for determining if the given user has create privileges for the given container.
	 *
	 * @param wtclass
	 *            the <code>WTContainer</code> subclass for which the create privileges are being checked.
	 * @param user
	 *            the client/user to be tested for create privileges.
	 * @param container
	 *            the context in which the creation will happen.
	 *
	 * @return true, if the given user has create privileges for the given container.
	 */
	boolean canCreate(Class wtclass, WTUser user, WTContainerRef container) throws WTException;

	/**
	 * Changes the public parent domain of the specified container.
	 */
	WTContainer changePublicParentDomain(WTContainer t, AdminDomainRef newParentDomainRef) throws WTException;

	/**
	 * Narrows or widens the directory search scope of an org container according to restrict, and
	 * returns the container.
	 */
	OrgContainer changeRestrictedDirectorySearchScope (OrgContainer container, boolean restrict)
	throws WTException;

	/**
	 * @param profileGroup
	 *            the <code>WTGroup</code> object to be enabled. This must be a profile group as determined by the
	 *            <code>isProfileGroup</code> method.
	 */
	void enableProfileGroup(WTGroup profileGroup) throws WTException;

	/**
	 * Gets the "All Participating Members" group for the specified container.
	 *
	 * @param container
	 *            the org container to which the group belongs.
	 *
	 * @return the "All Participating Members" group.
	 */
	WTGroup getAllParticipatingMembersGroup(OrgContainer container) throws WTException;

	/**
	 * Returns true if the object passed in is filtered out of the specified container.
	 *
	 * @deprecated
	 */
	@Deprecated
	boolean isFiltered(WTContainedFilterable obj, WTContainer container) throws WTException;

	/**
	 * A client-side API for checking that the given user has create privileges for the given container.
	 *
	 * @param wtclass
	 *            the <code>WTContainer</code> subclass for which the create privileges are being checked.
	 * @param user
	 *            the client/user to be tested for create privileges.
	 * @param container
	 *            the context in which the creation will happen.
	 */
	void checkCreate(Class wtclass, WTUser user, WTContainerRef container) throws WTException;

	/**
	 * Creates the specified container.
	 */
	WTContainer create(WTContainer container) throws WTException;

	/**
	 * Create the container using the specified selector.
	 *
	 * @param container
	 *            The container to create.
	 * @param parent
	 *            The selector used to look up the container creator.
	 *
	 * @return The object created.
	 */
	WTContainer create(WTContainer container, String parent) throws WTException;

	/**
     * Get a base public domain for the specified organization. The type parameter is used to determine the context
     * for the domain.
     * @param org The organization.
     * @param type The class for which the domain is being retrieved.
     *
     * @return The base domain.
     */
    AdminDomainRef getBasePublicDomain (OrgContainer org, Class type) throws WTException;

	/**
	 * Method to retrieve a reference to any container given a path.
	 *
	 * @param domainPath
	 *            a delimited path name of a container.
	 * @return the reference to the container referred to by <code>domainPath</code>.
	 */
	WTContainerRef getByPath(String domainPath) throws WTException;

	/**
	 * Gets the classic container.
	 */
	WTLibrary getClassicContainer() throws WTException;

	/**
	 * Gets a reference to the classic container.
	 */
	WTContainerRef getClassicRef() throws WTException;

	/**
	 * Retrieve the subset of containers that meet the critera specified in the ContainerSpec object.
	 *
	 * @param spec
	 *            the container specification object with the criteria for which the sub-set is to be generated.
	 *
	 * @return the QueryResult containing containers meeting the criteria specified by the
	 *         <code>ContainerSpec</code> object.
	 */
	QueryResult getContainers(ContainerSpec spec) throws WTException;

	/**
	 * A client-side API for getting the internet domain for a container.
	 *
	 * @param c
	 *            the <code>WTContainer</code> for which the internet domain is to be found.
	 *
	 * @return the internet domain of the container.
	 */
	String getInternetDomain(WTContainer c) throws WTException;

	/**
	 * A client-side API for getting a context provider for a container.
	 *
	 * @param c
	 *            the <code>WTContainerRef</code> for which the context provider is to be found.
	 *
	 * @return the context provider for the container.
	 */
	DirectoryContextProvider getContextProvider(WTContainerRef c) throws WTException;

	/**
	 * A client-side API for getting a context provider for a container.
	 *
	 * @param c
	 *            the <code>WTContainer</code> for which the context provider is to be found.
	 *
	 * @return the context provider for the container.
	 */
	DirectoryContextProvider getContextProvider(WTContainer c) throws WTException;

	/**
	 * A client-side API for retrieving the creators map for an org container.
	 *
	 * @param c
	 *            the <code>OrgContainer</code> for which the creators map is to be found.
	 *
	 * @return the creators map for the container.
	 */
	CreatorsMap getCreatorsMap(OrgContainer c) throws WTException;

	/**
	 * Object form of getExchangeRef. The exchange organization tested by the server helper
	 * corresponds to this container.
	 */
	ExchangeContainer getExchangeContainer() throws WTException;

	/**
	 * A client-side API for retrieving the namespace for a contained object.
	 *
	 * @param c
	 *            the <code>WTContained</code> object for which the namespace is to be found.
	 *
	 * @return the namespace for the contained object
	 */
        @Deprecated
	WTContainer getNamespace(WTContained c) throws WTException;
    /**
     * Deprecated like the single-argument form; the extra context argument is the only difference.
     */
    @Deprecated
	WTContainer getNamespace(WTContained c, WTContainer context) throws WTException;
    /**
     * Deprecated. PrincipalSpec also drives getPublicContextProviders and getInternalGroups in
     * this interface.
     */
    @Deprecated
	PrincipalQueryResult getPrincipals(PrincipalSpec prncpy) throws WTException;

    /**
     * Not deprecated: this overload resolves from an object type and a parent context instead of a
     * contained instance, so it is the form to keep using.
     */
    WTContainer getNamespace (Class conObjtype, WTContainer parentContext ) throws WTException;

/**
 * @return the org container of the specified contained object
 */
    OrgContainer getOrgContainer(WTContained contained) throws WTException;

/**
 * @return the org container of the specified organization
 */
    OrgContainer getOrgContainer(WTOrganization organization) throws WTException;

/**
 * @return a reference to the org container of the specified contained object
 */
    WTContainerRef getOrgContainerRef(WTContained contained) throws WTException;

/**
 * @return a reference to the org container of the specified organization
 */
    WTContainerRef getOrgContainerRef(WTOrganization organization) throws WTException;

/**
 * @return the org container of the specified user
 */
    OrgContainer getOrgContainer(WTUser user) throws WTException;
/**
 *
 * @return context provider if the specified domain location is supported
 */
    @Deprecated
	DirectoryContextProvider getPublicContextProvider(WTContainer parentContainer, Class location) throws WTException ;
/**
 *
 * @param internetDomain
 * @return a container reference for the given internet domain
 */
	WTContainerRef getByInternetDomain(String internetDomain) throws WTException ;

/**
 * @param containerRef
 * @return internet domain of the specified container ref
 */
	String getInternetDomain(WTContainerRef containerRef)
		 throws WTException ;
/**
 *
 * @return Returns the exchange container ref
 */
 	WTContainerRef getExchangeRef() throws WTException;

/**
 *  Get context providers allowable for the specified principal.
 * @return DirectoryContextProvider[] containing all context providers with which the user can be associated.
 */
	DirectoryContextProvider[] getPublicContextProviders(PrincipalSpec spec) throws WTException;

/**
 * Get context providers for the specified domains.
 * @return DirectoryContextProvider[] for the specified domain paths.
 * @param domainPaths An array of domain path names.
 *
 * @param spec Indicates whether the principal must be criateable, or searchable in the returned providers.
 */
    DirectoryContextProvider[] getPublicContextProviders(String[] domainPaths, PrincipalSpec spec) throws WTException;

/**
 * Get the public domain of the specified org container for the given class and name.
 */
    AdminDomainRef getPublicDomainRef(OrgContainer org, Class type, String name) throws WTException;

/**
 * Get the public domains of the specified org container for the given class.
 */
    PublicDomainSet getPublicDomains(OrgContainer org, Class type) throws WTException;

/**
 * Get the public domains of the specified org container for the given class.
 */
    PublicDomainSet getPublicDomains(OrgContainer org, Class type, boolean flag) throws WTException;

/**
 * Compute a subtree for the specified container.
 * @return A subtree for the specified container.
 * @param container The container for which to compute the subtree.
 */
   DirectorySubtree getSubtree(WTContainer container) throws WTException;

/**
 * Compute a subtree for the specified container and scope.
 * @return A subtree for the specified container and context.
 * @param container The container for which to compute the subtree.
 * @param context The context provider which contains the scope for which to generate the subtree.
 *
 */
   DirectorySubtree getSubtree(WTContainer container, DirectoryContextProvider context) throws WTException;

/**
 *
 *
 * @return true if the specified principal is permitted to administer the specified container.
 *
 */
  boolean isAdministrator(WTContainerRef container, wt.org.WTPrincipal principal) throws WTException;

/**
 * Check whether the specified principal is permitted to administer the specified container.
 * @param container The container to be checked.
 * @param principal The principal.
 * @param computeAdminDomain Indicates whether to take the domain hierarchy in account.
 *
 * @return true if the specified principal is permitted to administer the specified container.
 */
    boolean isAdministrator(WTContainerRef container, wt.org.WTPrincipal principal,boolean computeAdminDomain) throws WTException;

/**
 *
 *
 * @return true if the specified principal is an organization administrator for the specified container.
 */
	boolean isOrgAdministrator(WTContainerRef container, wt.org.WTPrincipal principal)
			throws WTException;

/**
 *
 *
 * @return true if the specified group is an organization administrator group
 */
	boolean isOrgAdministrator(WTGroup group)
			throws WTException;

/**
  * Determine whether the <code>domain</code> is the offspring of <code>domainAncestor</code>.
  * @param domain The candidate child domain.
  * @param domainAncestor THe candidate ancestor domain.
  * @return true if <code>domain</code> is the offspring of <code>domainAncestor</code>.
  */
	boolean isDescendedFrom(WTContainerRef domain, WTContainerRef domainAncestor) throws WTException;

/**
  *
  * @return true if the specified domain ref is the root domain.
  */
  boolean isRootDomain(wt.admin.AdminDomainRef domain) throws WTException;

    /**
     * Runs a lookup described by a LookupSpec and returns the matches as a QueryResult, the same
     * result type as getContainers.
     */
    QueryResult lookup(LookupSpec spec) throws WTException;

/**
 * Make the specified container private.
 *
 */
    WTContainer makePrivate (WTContainer container) throws WTException;

/**
 * Make the specified container public.
 *
 */
    WTContainer makePublic (WTContainer container) throws WTException;

/**
 * Get internal groups only.
 */
    WTPrincipal[] getInternalGroups(PrincipalSpec spec,String location) throws WTException;

   /**
 * Creates a profile group in the specified container.
 */
	boolean createProfileGroup(String name, String type, WTContainer container)
			throws WTException;

   /**
 * Creates a profile group of the given profile type in the specified container.
 */
	boolean createProfileGroup(String name, String type, WTContainer container, Profile.Type profileType)
			throws WTException;

   /**
 * Gets the named profile group of the specified container.
 */
	WTGroup getProfileGroup(String name, WTContainer context)
			throws WTException;

   /**
 * Gets the named profile group of the given profile type of the specified container.
 */
	WTGroup getProfileGroup(String name, WTContainer context, Profile.Type profileType)
			throws WTException;

    /**
 * Gets the profile groups of the specified container.
 */
	java.util.Map getProfileGroups(WTContainer container)
			throws WTException;

    /**
 * Gets the profile groups of the given profile type of the specified container.
 */
	java.util.Map<Boolean, Enumeration<WTPrincipal>> getProfileGroups(WTContainer container, Profile.Type profileType)
			throws WTException;

    /**
 * Gets the profile groups for the specified user.
 */
	java.util.Map getProfileGroupsForUser(WTUser user)
			throws WTException;

    /**
 * Gets the profile groups of the given profile type for the specified user.
 */
	java.util.Map getProfileGroupsForUser(WTUser user, Profile.Type profileType)
		throws WTException;

    /**
 * Gets the profile groups for a role access check of the specified user.
 */
	java.util.Map getProfileGroupsForRoleAccessCheck(WTUser user)
			throws WTException;

    /**
 * Gets the profile groups of the given profile type for a role access check of the specified user.
 */
	java.util.Map getProfileGroupsForRoleAccessCheck(
			WTUser user, Profile.Type profileType)
			throws WTException;

    /**
 * Updates the specified profile group.
 */
	void updateProfileGroup(WTGroup group)
			throws WTException;

	/**
	 * Deletes the specified profile group.
 */
	void deleteProfileGroup (WTGroup group)
			throws WTException;
	/**
	 * Disables the specified profile group.
	 */
	void disableProfileGroup(WTGroup group)
			throws WTException;
   /**
 * Sets whether the object passed in is filtered out of the specified container.
 */
    void setFiltered(WTContainedFilterable obj, WTContainer container, boolean toFilter) throws WTPropertyVetoException, WTException;

/**
 * Returns true if the specified group is a profile group.
 */
	boolean isProfileGroup(WTGroup group) throws WTException;

/**
 * Returns the internal group type.
 */
	String getInternalGroupType(WTGroup group) throws WTException;
/**
 * Returns the profile group type.
 */
	String getProfileGroupType(WTGroup group) throws WTException;

   /** Returns the display path for a container in the given locale */
	String getDisplayPath(WTContainerRef containerRef, java.util.Locale locale) throws WTException;

	/**
	 * Returns, for each of the specified objects, whether it is filtered out of the specified container.
	 */
	HashMap<WTContainedFilterable, Boolean> filterObjects(HashSet<WTContainedFilterable> containedobjSet, WTContainer container) throws WTException;

/**
	 * Deletes the specified profile groups.
	 *
	 * @param profileGroups
	 *            a collection of WTGroup objects. Each item in this collection must be a profile group as determined by
	 *            the isProfileGroup method in this class.
	 */
	void deleteProfileGroups(WTCollection profileGroups)
			throws WTException;

	/**
	 * Creates the specified group. If the group already exists then it is retrieved.
	 */
	WTGroup createOrGetProfileGroup(java.lang.String name, java.lang.String type, WTContainer container) throws WTException
;

 /**
	 * Creates the specified group. If the group already exists then it is retrieved.
	 */
	WTGroup createOrGetProfileGroup(java.lang.String key, java.lang.String type, WTContainer container, Profile.Type typeInt) throws WTException
;
}
