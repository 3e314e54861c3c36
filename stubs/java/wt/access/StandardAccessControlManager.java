// Stand-in for the platform's access control service: answers from the data. Access is granted
// when enforcement is off for the session, when the principal is a member of the administrators
// group, or when an ad hoc entry on the object or a rule of its domain (or a parent domain) for
// its type grants the permission to the principal or to a group it belongs to, and no rule that
// applies denies it.
package wt.access;

import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;

public class StandardAccessControlManager implements AccessControlManager, AccessControlManagerSvr {
	private static final String RESOURCE = "wt.access.accessResource";
	private static final Logger LOGGER = Logger.getLogger("wt.access.audit");

	@Override
	public boolean hasAccess(Object obj, AccessPermission permission) throws WTException {
		if (!SessionServerHelper.manager.isAccessEnforced()) {
			return true;
		}
		return hasAccess(SessionHelper.manager.getPrincipal(), obj, permission);
	}

	@Override
	public boolean hasAccess(WTPrincipal principal, Object obj, AccessPermission permission) throws WTException {
		if (principal == null) {
			return false;
		}
		if (OrganizationServicesHelper.manager.isMember(OrganizationServicesHelper.manager.getAdministratorsGroup(), principal)) {
			return true;
		}
		Persistable target = obj instanceof WTReference ? ((WTReference) obj).getObject() : (Persistable) obj;
		if (target == null || !PersistenceHelper.isPersistent(target)) {
			return false;
		}
		boolean granted = false;
		for (AdHocAclEntry entry : entries(target)) {
			if (AccessPermission.toAccessPermission(entry.permission).includes(permission) && holds(principal, entry.principalRef, false)) {
				granted = true;
			}
		}
		if (target instanceof wt.admin.DomainAdministered) {
			Boolean byRules = domainRules(principal, ((wt.admin.DomainAdministered) target).getDomainRef(), target.getClass(), permission);
			if (byRules != null && !byRules) {
				return false;
			}
			granted |= byRules != null;
		}
		return granted;
	}

	@Override
	public boolean hasAccess(WTPrincipal principal, String typeName, wt.admin.AdminDomainRef domainRef, wt.lifecycle.State state, AccessPermission permission)
			throws WTException {
		if (principal == null) {
			return false;
		}
		if (OrganizationServicesHelper.manager.isMember(OrganizationServicesHelper.manager.getAdministratorsGroup(), principal)) {
			return true;
		}
		String persisted = wt.type.TypedUtility.getPersistedType(typeName);
		if (persisted == null) {
			return false;
		}
		try {
			// The state argument is never used here, and domainRules does not compare a rule's own
			// state either, so rules match by domain, type and principal alone; the platform's
			// policy check also matches each rule's life cycle state.
			return Boolean.TRUE.equals(domainRules(principal, domainRef, Class.forName(persisted), permission));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** The rules of the domain and the domains above it for the type: false on a deny, true on a grant, null when none grants. */
	private Boolean domainRules(WTPrincipal principal, wt.admin.AdminDomainRef start, Class type, AccessPermission permission) throws WTException {
		boolean granted = false;
		java.util.Set<Object> seen = new java.util.HashSet<>();
		for (wt.admin.AdminDomainRef d = start; d != null && d.getKey() != null
				&& seen.add(d.getKey()); d = ((wt.admin.AdministrativeDomain) d.getObject()).getParentDomainRef()) {
			QuerySpec qs = new QuerySpec(AccessControlRule.class);
			qs.appendWhere(new SearchCondition(AccessControlRule.class, "domainRef.key.id", SearchCondition.EQUAL, d.getKey().getId()),
					new int[] { 0 });
			QueryResult qr = PersistenceHelper.manager.find(qs);
			while (qr.hasMoreElements()) {
				AccessControlRule rule = (AccessControlRule) qr.nextElement();
				if (!appliesTo(rule.getTypeName(), type) || !holds(principal, rule.getPrincipalRef(), rule.isAllExceptPrincipal())) {
					continue;
				}
				if (includes(rule.getAbsoluteDenyPermissions(), permission) || includes(rule.getDenyPermissions(), permission)) {
					return false;
				}
				granted |= includes(rule.getGrantPermissions(), permission);
			}
		}
		return granted ? Boolean.TRUE : null;
	}

	private static boolean includes(AccessPermissionSet set, AccessPermission permission) {
		return set != null && set.includes(permission);
	}

	/** True when the rule's type is the object's class or one of its superclasses or interfaces. */
	private static boolean appliesTo(String typeName, Class c) {
		if (typeName == null) {
			return true;
		}
		for (Class k = c; k != null; k = k.getSuperclass()) {
			if (k.getName().equals(typeName)) {
				return true;
			}
			for (Class i : k.getInterfaces()) {
				if (appliesTo(typeName, i)) {
					return true;
				}
			}
		}
		return false;
	}

	/** True when the principal is the holder or a member of it (or, for all-except, neither). */
	private static boolean holds(WTPrincipal principal, ObjectReference holderRef, boolean allExcept) throws WTException {
		if (holderRef == null) {
			return false;
		}
		WTPrincipal holder = (WTPrincipal) holderRef.getObject();
		boolean is = PersistenceHelper.isEquivalent(holder, principal)
				|| (holder instanceof WTGroup && OrganizationServicesHelper.manager.isMember((WTGroup) holder, principal));
		return allExcept != is;
	}

	@Override
	public boolean checkAccess(Object obj, AccessPermission permission) throws WTException {
		if (!hasAccess(obj, permission)) {
			WTPrincipal principal = SessionHelper.manager.getPrincipal();
			logNotAuthorized(obj, principal, permission);
			throw new NotAuthorizedException(RESOURCE, "NOT_AUTHORIZED", new Object[] { principal.getName(), permission, obj });
		}
		return true;
	}

	private List<AdHocAclEntry> entries(Persistable target) throws WTException {
		QuerySpec qs = new QuerySpec(AdHocAclEntry.class);
		qs.appendWhere(new SearchCondition(AdHocAclEntry.class, "objectRef.key.id", SearchCondition.EQUAL,
				PersistenceHelper.getObjectIdentifier(target).getId()), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find(qs);
		List<AdHocAclEntry> list = new java.util.ArrayList<>();
		while (qr.hasMoreElements()) {
			list.add((AdHocAclEntry) qr.nextElement());
		}
		return list;
	}

	@Override
	public Persistable addPermission(Persistable obj, WTPrincipalReference principal, AccessPermission permission, AdHocAccessKey key) throws WTException {
		for (AdHocAclEntry e : entries(obj)) {
			if (e.principalRef.equals(principal) && e.permission.equals(permission.toString()) && e.owner.equals(key.toString())) {
				return obj;
			}
		}
		AdHocAclEntry entry = new AdHocAclEntry();
		entry.objectRef = ObjectReference.newObjectReference(obj);
		entry.principalRef = principal;
		entry.permission = permission.toString();
		entry.owner = key.toString();
		PersistenceHelper.manager.store(entry);
		return obj;
	}

	/** The permission granted on each persistable of the collection. */
	@Override
	public wt.fc.collections.WTCollection addPermission(wt.fc.collections.WTCollection objects, WTPrincipalReference principal, AccessPermission permission, AdHocAccessKey key) throws WTException {
		for (Object o : objects.persistableCollection()) {
			addPermission((Persistable) o, principal, permission, key);
		}
		return objects;
	}

	@Override
	public void removePermissions(Persistable obj, AdHocAccessKey key) throws WTException {
		for (AdHocAclEntry e : entries(obj)) {
			if (e.owner.equals(key.toString())) {
				PersistenceHelper.manager.delete(e);
			}
		}
	}

	@Override
	public void logNotAuthorized(Object obj, WTPrincipal principal, AccessPermission permission) throws WTException {
		if (!AccessControlServerHelper.isNotAuthorizedAuditEnabled()) {
			return;
		}
		LOGGER.warn("Not authorized: principal=" + (principal == null ? null : principal.getName()) + " permission=" + permission + " object=" + obj);
	}

	@Override
	public void emitAccessEvent(String eventType, Object obj, AccessPermission permission, Object message) throws WTException {
		LOGGER.info(eventType + ": principal=" + SessionHelper.manager.getPrincipal().getName() + " permission=" + permission + " object=" + obj
				+ (message == null ? "" : " " + message));
	}

	@Override
	public wt.fc.collections.WTCollection filterObjects(WTPrincipal principal, wt.fc.collections.WTCollection objects, AccessPermissionSet permissions) throws WTException {
		wt.fc.collections.WTHashSet result = new wt.fc.collections.WTHashSet();
		for (Object o : objects.persistableCollection()) {
			boolean all = true;
			for (AccessPermission p : permissions) {
				all &= hasAccess(principal, o, p);
			}
			if (all) {
				result.add(o);
			}
		}
		return result;
	}

	@Override
	public AccessControlRule getAccessControlRule(wt.admin.AdminDomainRef domain, String typeName, wt.lifecycle.State state, WTPrincipalReference principal, boolean allExceptPrincipal) throws WTException {
		QuerySpec qs = new QuerySpec(AccessControlRule.class);
		qs.appendWhere(new SearchCondition(AccessControlRule.class, "domainRef.key.id", SearchCondition.EQUAL, domain.getKey().getId()), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find(qs);
		while (qr.hasMoreElements()) {
			AccessControlRule r = (AccessControlRule) qr.nextElement();
			if (r.matches(typeName, state, principal, allExceptPrincipal)) {
				return r;
			}
		}
		return null;
	}

	@Override
	public AccessControlRule createAccessControlRule(wt.admin.AdminDomainRef domain, String typeName, wt.lifecycle.State state, WTPrincipalReference principal, boolean allExceptPrincipal,
			AccessPermissionSet grant, AccessPermissionSet deny, AccessPermissionSet absoluteDeny) throws WTException {
		AccessControlRule rule = new AccessControlRule(domain, typeName, state, principal, allExceptPrincipal);
		rule.setPermissions(grant, deny, absoluteDeny);
		return (AccessControlRule) PersistenceHelper.manager.store(rule);
	}

	@Override
	public AccessControlRule updateAccessControlRule(wt.admin.AdminDomainRef domain, String typeName, wt.lifecycle.State state, WTPrincipalReference principal, boolean allExceptPrincipal,
			AccessPermissionSet grant, AccessPermissionSet deny, AccessPermissionSet absoluteDeny) throws WTException {
		AccessControlRule rule = getAccessControlRule(domain, typeName, state, principal, allExceptPrincipal);
		if (rule == null) {
			return createAccessControlRule(domain, typeName, state, principal, allExceptPrincipal, grant, deny, absoluteDeny);
		}
		rule.setPermissions(grant, deny, absoluteDeny);
		return (AccessControlRule) PersistenceHelper.manager.modify(rule);
	}
}
