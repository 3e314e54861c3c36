// Stand-in for the platform's domain access rule: the permissions a principal is granted, denied or absolutely denied on a type (in a life cycle state) within an administrative domain.
package wt.access;

import wt.admin.AdminDomainRef;
import wt.fc.WTObject;
import wt.lifecycle.State;
import wt.org.WTPrincipalReference;

public class AccessControlRule extends WTObject {
	private static final long serialVersionUID = 1L;

	private AdminDomainRef domainRef;
	private String typeName;
	private State state;
	private WTPrincipalReference principalRef;
	private boolean allExceptPrincipal;
	private AccessPermissionSet grantPermissions;
	private AccessPermissionSet denyPermissions;
	private AccessPermissionSet absoluteDenyPermissions;

	public AccessControlRule() {
	}

	AccessControlRule(AdminDomainRef domainRef, String typeName, State state, WTPrincipalReference principalRef, boolean allExceptPrincipal) {
		this.domainRef = domainRef;
		this.typeName = typeName;
		this.state = state;
		this.principalRef = principalRef;
		this.allExceptPrincipal = allExceptPrincipal;
	}

	boolean matches(String typeName, State state, WTPrincipalReference principal, boolean allExceptPrincipal) {
		return java.util.Objects.equals(this.typeName, typeName) && java.util.Objects.equals(this.state, state)
				&& this.allExceptPrincipal == allExceptPrincipal && principalRef != null && principal != null
				&& java.util.Objects.equals(principalRef.getKey(), principal.getKey());
	}

	void setPermissions(AccessPermissionSet grant, AccessPermissionSet deny, AccessPermissionSet absoluteDeny) {
		this.grantPermissions = grant;
		this.denyPermissions = deny;
		this.absoluteDenyPermissions = absoluteDeny;
	}

	public AdminDomainRef getDomainRef() {
		return domainRef;
	}

	public String getTypeName() {
		return typeName;
	}

	public State getState() {
		return state;
	}

	public WTPrincipalReference getPrincipalRef() {
		return principalRef;
	}

	public boolean isAllExceptPrincipal() {
		return allExceptPrincipal;
	}

	public AccessPermissionSet getGrantPermissions() {
		return grantPermissions;
	}

	public AccessPermissionSet getDenyPermissions() {
		return denyPermissions;
	}

	public AccessPermissionSet getAbsoluteDenyPermissions() {
		return absoluteDenyPermissions;
	}
}
