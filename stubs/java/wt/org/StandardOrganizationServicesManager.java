// Stand-in for the platform's organization service: principals are stored objects found by name;
// a group's members are the MembershipLinks stored for it. The administrator and the
// administrators group are created on first use (as an installation loads them), the
// administrator a real member of the group. Adding or removing a member sends MEMBERSHIP_CHANGE.
package wt.org;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class StandardOrganizationServicesManager implements OrganizationServicesManager {
	static final String ADMINISTRATOR_NAME = System.getProperty("wt.admin.defaultAdministratorName", "Administrator");
	static final String ADMINISTRATORS_GROUP = System.getProperty("wt.admin.defaultAdministratorsGroupName", "Administrators");

	private <T extends WTPrincipal> T find(Class<T> c, String attribute, String value) throws WTException {
		QuerySpec qs = new QuerySpec(c);
		qs.appendWhere(new SearchCondition(c, attribute, SearchCondition.EQUAL, value), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find(qs);
		return qr.hasMoreElements() ? c.cast(qr.nextElement()) : null;
	}

	@Override
	public WTPrincipal getPrincipal(String name) throws WTException {
		if (ADMINISTRATOR_NAME.equals(name)) {
			return getAdministrator();
		}
		WTPrincipal p = find(WTUser.class, WTPrincipal.NAME, name);
		return p != null ? p : find(WTGroup.class, WTPrincipal.NAME, name);
	}

	@Override
	public WTPrincipal getPrincipal(ObjectIdentifier oid) throws WTException {
		return (WTPrincipal) PersistenceHelper.manager.refresh(oid);
	}

	@Override
	public WTUser getUser(String name) throws WTException {
		return ADMINISTRATOR_NAME.equals(name) ? getAdministrator() : find(WTUser.class, WTPrincipal.NAME, name);
	}

	@Override
	public WTUser getUser(String name, DirectoryContextProvider context) throws WTException {
		// principals are held in the local directory only
		if (context != null && context.getServices() != null
				&& !java.util.Arrays.asList(context.getServices()).contains("local")) {
			return null;
		}
		// Only the context's service names count in this stub, and its search bases and scopes are
		// ignored, whereas the platform looks the user up under the context's search bases.
		return getUser(name);
	}

	@Override
	public WTGroup getGroup(String name) throws WTException {
		return ADMINISTRATORS_GROUP.equals(name) ? getAdministratorsGroup() : find(WTGroup.class, WTPrincipal.NAME, name);
	}

	@Override
	public WTUser getAuthenticatedUser(String authenticationName) throws WTException {
		if (ADMINISTRATOR_NAME.equals(authenticationName)) {
			return getAdministrator();
		}
		WTUser u = find(WTUser.class, WTUser.AUTHENTICATION_NAME, authenticationName);
		return u != null ? u : find(WTUser.class, WTPrincipal.NAME, authenticationName);
	}

	@Override
	public synchronized WTUser getAdministrator() throws WTException {
		WTUser admin = find(WTUser.class, WTPrincipal.NAME, ADMINISTRATOR_NAME);
		if (admin == null) {
			admin = (WTUser) PersistenceHelper.manager.store(WTUser.newWTUser(ADMINISTRATOR_NAME));
			addMember(getAdministratorsGroup(), admin);
		}
		return admin;
	}

	@Override
	public synchronized WTGroup getAdministratorsGroup() throws WTException {
		WTGroup group = find(WTGroup.class, WTPrincipal.NAME, ADMINISTRATORS_GROUP);
		if (group == null) {
			group = (WTGroup) PersistenceHelper.manager.store(WTGroup.newWTGroup(ADMINISTRATORS_GROUP));
		}
		return group;
	}

	@Override
	public WTPrincipal createPrincipal(WTPrincipal principal) throws WTException {
		if (exists(principal)) {
			throw new WTException("wt.org.orgResource", "PRINCIPAL_EXISTS", new Object[] { principal.getName() });
		}
		return (WTPrincipal) PersistenceHelper.manager.store(principal);
	}

	/** A container's internal group is unique within its container, any other principal on the site. */
	private boolean exists(WTPrincipal principal) throws WTException {
		if (!(principal instanceof WTGroup) || !((WTGroup) principal).isInternal() || ((WTGroup) principal).getContainerReference() == null) {
			return getPrincipal(principal.getName()) != null;
		}
		QuerySpec qs = new QuerySpec(WTGroup.class);
		qs.appendWhere(new SearchCondition(WTGroup.class, WTPrincipal.NAME, SearchCondition.EQUAL, principal.getName()), new int[] { 0 });
		for (QueryResult qr = PersistenceHelper.manager.find(qs); qr.hasMoreElements();) {
			if (((WTGroup) principal).getContainerReference().equals(((WTGroup) qr.nextElement()).getContainerReference())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public WTPrincipal updatePrincipal(WTPrincipal principal) throws WTException {
		return (WTPrincipal) PersistenceHelper.manager.modify(principal);
	}

	@Override
	public void delete(WTPrincipal principal) throws WTException {
		for (MembershipLink link : links(principal, false)) {
			PersistenceHelper.manager.delete(link);
		}
		if (principal instanceof WTGroup) {
			for (MembershipLink link : links(principal, true)) {
				PersistenceHelper.manager.delete(link);
			}
		}
		PersistenceHelper.manager.delete(principal);
	}

	/** The membership links with the principal as the group (asGroup) or as the member. */
	private List<MembershipLink> links(WTPrincipal principal, boolean asGroup) throws WTException {
		QuerySpec qs = new QuerySpec(MembershipLink.class);
		qs.appendWhere(new SearchCondition(MembershipLink.class, (asGroup ? "roleAObjectRef" : "roleBObjectRef") + ".key.id",
				SearchCondition.EQUAL, PersistenceHelper.getObjectIdentifier(principal).getId()), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find(qs);
		List<MembershipLink> list = new ArrayList<>();
		while (qr.hasMoreElements()) {
			list.add((MembershipLink) qr.nextElement());
		}
		return list;
	}

	@Override
	public Enumeration members(WTGroup group, boolean flatten) throws WTException {
		Set<WTPrincipal> members = new LinkedHashSet<>();
		collectMembers(group, flatten, members, new LinkedHashSet<>());
		return new wt.util.EnumeratorVector(new java.util.Vector<>(members));
	}

	private void collectMembers(WTGroup group, boolean flatten, Set<WTPrincipal> out, Set<WTGroup> seen) throws WTException {
		if (!PersistenceHelper.isPersistent(group) || !seen.add(group)) {
			return;
		}
		for (MembershipLink link : links(group, true)) {
			WTPrincipal member = link.getMember();
			if (flatten && member instanceof WTGroup) {
				collectMembers((WTGroup) member, true, out, seen);
			} else {
				out.add(member);
			}
		}
	}

	/** True when the principal is a member of the group, directly or through nested groups. */
	@Override
	public boolean isMember(WTGroup group, WTPrincipal principal) throws WTException {
		if (group == null || principal == null || !PersistenceHelper.isPersistent(principal)) {
			return false;
		}
		Enumeration e = members(group, true);
		while (e.hasMoreElements()) {
			if (PersistenceHelper.isEquivalent((WTPrincipal) e.nextElement(), principal)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isMember(LicenseGroups licenseGroup, WTPrincipal principal) throws WTException {
		return isMember(getGroup(licenseGroup.getGroupName()), principal);
	}

	@Override
	public boolean addMember(WTGroup group, WTPrincipal principal) throws WTException {
		for (MembershipLink link : links(group, true)) {
			if (PersistenceHelper.isEquivalent(link.getMember(), principal)) {
				return false;
			}
		}
		PersistenceHelper.manager.store(MembershipLink.newMembershipLink(group, principal));
		membershipChanged(group, principal, OrganizationServicesEvent.ADD);
		return true;
	}

	/** Sends MEMBERSHIP_CHANGE (vetoable) to the listeners of the services' event manager. */
	private void membershipChanged(WTGroup group, WTPrincipal member, String changeType) throws WTException {
		wt.fc.collections.WTArrayList memberRefs = new wt.fc.collections.WTArrayList();
		memberRefs.add(member);
		OrganizationServicesEvent event = new OrganizationServicesEvent(this, OrganizationServicesEvent.MEMBERSHIP_CHANGE, group, memberRefs, changeType);
		wt.services.ManagerServiceFactory.getDefault().dispatchVetoableEvent(event, event.getEventKey());
	}

	@Override
	public boolean removeMember(WTGroup group, WTPrincipal principal) throws WTException {
		for (MembershipLink link : links(group, true)) {
			if (PersistenceHelper.isEquivalent(link.getMember(), principal)) {
				PersistenceHelper.manager.delete(link);
				membershipChanged(group, principal, OrganizationServicesEvent.REMOVE);
				return true;
			}
		}
		return false;
	}

	@Override
	public Enumeration parentGroups(WTPrincipal principal) throws WTException {
		return parentGroups(principal, true);
	}

	/** References to the groups the principal is a member of (with flatten, their parents too). */
	@Override
	public Enumeration parentGroups(WTPrincipal principal, boolean flatten) throws WTException {
		List<WTPrincipalReference> refs = new ArrayList<>();
		for (WTGroup g : parents(principal, flatten)) {
			refs.add(WTPrincipalReference.newWTPrincipalReference(g));
		}
		return new wt.util.EnumeratorVector(new java.util.Vector<>(refs));
	}

	private Set<WTGroup> parents(WTPrincipal principal, boolean flatten) throws WTException {
		Set<WTGroup> groups = new LinkedHashSet<>();
		collectParents(principal, flatten, groups);
		return groups;
	}

	private void collectParents(WTPrincipal principal, boolean flatten, Set<WTGroup> out) throws WTException {
		if (!PersistenceHelper.isPersistent(principal)) {
			return;
		}
		for (MembershipLink link : links(principal, false)) {
			WTGroup g = link.getGroup();
			if (out.add(g) && flatten) {
				collectParents(g, true, out);
			}
		}
	}

	@Override
	public WTOrganization getOrganization(WTPrincipal principal) throws WTException {
		for (WTGroup g : parents(principal, true)) {
			if (g instanceof WTOrganization) {
				return (WTOrganization) g;
			}
		}
		return null;
	}

	/** The principal's groups (flattened) by their object identifiers. */
	@Override
	public java.util.Map parentGroupMap(WTPrincipal principal) throws WTException {
		java.util.Map<ObjectIdentifier, WTGroup> map = new java.util.LinkedHashMap<>();
		for (WTGroup g : parents(principal, true)) {
			map.put(PersistenceHelper.getObjectIdentifier(g), g);
		}
		return map;
	}

	@Override
	public void deleteGroups(wt.fc.collections.WTCollection groups) throws WTException {
		for (Object g : groups.persistableCollection()) {
			delete((WTPrincipal) g);
		}
	}

	@Override
	public DirectoryContextProvider newDirectoryContextProvider(String[] services, String[] searchBases) throws WTException {
		return new GenericDirectoryContextProvider(services, searchBases);
	}

	@Override
	public DirectoryContextProvider newDirectoryContextProvider(DirectorySubtree subtree) throws WTException {
		DirectoryContextProvider parent = subtree.getContextProvider();
		String service = parent == null || parent.getPrimaryService() == null ? "local" : parent.getPrimaryService();
		GenericDirectoryContextProvider p = new GenericDirectoryContextProvider(new String[] { service }, new String[] { subtree.getDistinguishedName() });
		if (parent != null) {
			p.setOrganizationFilter(parent.getOrganizationFilter());
		}
		return p;
	}

	@Override
	public String getDirectoryServiceOfDn(String dn) throws WTException {
		return "local";
	}

	@Override
	public DirectoryContextProvider newDirectoryContextProvider(DirectoryInfrastructureNode node) throws WTException {
		return new GenericDirectoryContextProvider(new String[] { "local" }, new String[] { node.getName() });
	}

	public WTPrincipal getPrincipalByDN(String dn) throws WTException {
		wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find(new wt.query.QuerySpec(WTPrincipal.class));
		while (qr.hasMoreElements()) {
			WTPrincipal p = (WTPrincipal) qr.nextElement();
			if (dn != null && dn.equalsIgnoreCase(p.getDn())) {
				return p;
			}
		}
		return null;
	}

	public String getDefaultDirectoryService() throws WTException {
		// A fixed value in this stub, whereas the platform answers with the directory service
		// configured as its default.
		return "local";
	}

	public WTOrganization getOrganization(String name, DirectoryContextProvider context) throws WTException {
		if (context != null && context.getServices() != null && !java.util.Arrays.asList(context.getServices()).contains("local")) {
			return null;
		}
		// As with getUser, the context's search bases and scopes are ignored here, whereas the
		// platform searches under them.
		return find(WTOrganization.class, WTPrincipal.NAME, name);
	}
}
