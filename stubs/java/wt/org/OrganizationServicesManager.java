// Stand-in for the platform's organization services: principals and group membership, held as
// stored objects and MembershipLinks.
package wt.org;

import java.util.Enumeration;

import wt.fc.ObjectIdentifier;
import wt.util.WTException;

public interface OrganizationServicesManager {
	WTPrincipal getPrincipal(String name) throws WTException;

	WTPrincipal getPrincipal(ObjectIdentifier oid) throws WTException;

	WTUser getUser(String name) throws WTException;

	/** The user of that name in the directory services of the context; null when none has it. */
	WTUser getUser(String name, DirectoryContextProvider context) throws WTException;

	WTGroup getGroup(String name) throws WTException;

	WTUser getAuthenticatedUser(String authenticationName) throws WTException;

	WTUser getAdministrator() throws WTException;

	WTGroup getAdministratorsGroup() throws WTException;

	WTPrincipal createPrincipal(WTPrincipal principal) throws WTException;

	WTPrincipal updatePrincipal(WTPrincipal principal) throws WTException;

	void delete(WTPrincipal principal) throws WTException;

	Enumeration members(WTGroup group, boolean flatten) throws WTException;

	boolean isMember(WTGroup group, WTPrincipal principal) throws WTException;

	/** True when the principal is a member of the licence group (a group of that name), directly or nested. */
	boolean isMember(LicenseGroups licenseGroup, WTPrincipal principal) throws WTException;

	boolean addMember(WTGroup group, WTPrincipal principal) throws WTException;

	boolean removeMember(WTGroup group, WTPrincipal principal) throws WTException;

	/** Removes the members from the group. */
	default void removeMembers(WTGroup group, WTPrincipal[] principals) throws WTException {
		for (WTPrincipal principal : principals) {
			removeMember(group, principal);
		}
	}

	Enumeration parentGroups(WTPrincipal principal) throws WTException;

	/** The organisation the principal is a member of; null when none. */
	WTOrganization getOrganization(WTPrincipal principal) throws WTException;

	/** The groups the principal is in (at any depth), by reference. */
	java.util.Map parentGroupMap(WTPrincipal principal) throws WTException;

	void deleteGroups(wt.fc.collections.WTCollection groups) throws WTException;

	/** A directory context of the services (null: the local directory) with those search bases. */
	DirectoryContextProvider newDirectoryContextProvider(String[] services, String[] searchBases) throws WTException;

	/** The directory context of a subtree: its distinguished name as search and creation base. */
	DirectoryContextProvider newDirectoryContextProvider(DirectorySubtree subtree) throws WTException;

	/** The directory context of a node: its name as search and creation base. */
	DirectoryContextProvider newDirectoryContextProvider(DirectoryInfrastructureNode node) throws WTException;

	/** The directory service a distinguished name belongs to: the local one here. */
	String getDirectoryServiceOfDn(String dn) throws WTException;

	Enumeration parentGroups(WTPrincipal principal, boolean flatten) throws WTException;

	/** The stored principal with that distinguished name; null when there is none. */
	WTPrincipal getPrincipalByDN(String dn) throws WTException;

	/** The directory service principals are looked up in by default. */
	String getDefaultDirectoryService() throws WTException;

	/** The organisation of that name in the directory services of the context; null when none has it. */
	WTOrganization getOrganization(String name, DirectoryContextProvider context) throws WTException;
}
