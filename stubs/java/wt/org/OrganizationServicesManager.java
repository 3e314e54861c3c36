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

	WTGroup getGroup(String name) throws WTException;

	WTUser getAuthenticatedUser(String authenticationName) throws WTException;

	WTUser getAdministrator() throws WTException;

	WTGroup getAdministratorsGroup() throws WTException;

	WTPrincipal createPrincipal(WTPrincipal principal) throws WTException;

	WTPrincipal updatePrincipal(WTPrincipal principal) throws WTException;

	void delete(WTPrincipal principal) throws WTException;

	Enumeration members(WTGroup group, boolean flatten) throws WTException;

	boolean isMember(WTGroup group, WTPrincipal principal) throws WTException;

	boolean addMember(WTGroup group, WTPrincipal principal) throws WTException;

	boolean removeMember(WTGroup group, WTPrincipal principal) throws WTException;

	Enumeration parentGroups(WTPrincipal principal) throws WTException;

	Enumeration parentGroups(WTPrincipal principal, boolean flatten) throws WTException;
}
