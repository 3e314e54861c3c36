// Stand-in for the platform's ad hoc access control spec: the permissions it grants per team role.
package wt.access;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.fc.WTObject;
import wt.project.Role;
import wt.util.WTException;

public class AdHocAclSpec extends WTObject {
	private static final long serialVersionUID = 1L;

	private final Map<Role, List<AccessPermission>> rolePermissions = new LinkedHashMap<>();

	public static AdHocAclSpec newAdHocAclSpec() throws WTException {
		return new AdHocAclSpec();
	}

	public Enumeration getRoles() {
		return Collections.enumeration(new ArrayList<>(rolePermissions.keySet()));
	}

	public Enumeration getRolePermissions(Role role) {
		List<AccessPermission> permissions = rolePermissions.get(role);
		return Collections.enumeration(permissions == null ? new ArrayList<>() : permissions);
	}

	public void setRolePermissions(Role role, Collection permissions) {
		rolePermissions.put(role, new ArrayList<>(permissions));
	}
}
