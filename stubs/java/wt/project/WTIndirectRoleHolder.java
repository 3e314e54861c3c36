// Stand-in for the platform's indirect role holder: a persistable whose roles are resolved through another holder (a phase
// template's roles): per role the principals, actor roles and other roles that fill it.
package wt.project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.fc.WTObject;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.util.WTException;

public abstract class WTIndirectRoleHolder extends WTObject {
	private static final long serialVersionUID = 1L;

	private final Map<Role, List<Object>> roleTargets = new LinkedHashMap<>();

	protected void initialize() throws WTException {
	}

	public Enumeration getRoles() {
		return Collections.enumeration(new ArrayList<>(roleTargets.keySet()));
	}

	/** Adds the principal to the role (a null principal only names the role). */
	public void addPrincipal(Role role, WTPrincipal principal) throws WTException {
		List<Object> targets = roleTargets.computeIfAbsent(role, r -> new ArrayList<>());
		if (principal != null) {
			targets.add(WTPrincipalReference.newWTPrincipalReference(principal));
		}
	}

	public void addActorRole(Role role, ActorRole actorRole) {
		roleTargets.computeIfAbsent(role, r -> new ArrayList<>()).add(actorRole);
	}

	public void addRole(Role role, Role target) {
		roleTargets.computeIfAbsent(role, r -> new ArrayList<>()).add(target);
	}

	public Enumeration getPrincipals(Role role) {
		return targets(role, WTPrincipalReference.class);
	}

	public Enumeration getActorRoleTarget(Role role) {
		return targets(role, ActorRole.class);
	}

	public Enumeration getRoleTarget(Role role) {
		return targets(role, Role.class);
	}

	private Enumeration targets(Role role, Class kind) {
		List<Object> found = new ArrayList<>();
		for (Object target : roleTargets.getOrDefault(role, Collections.emptyList())) {
			if (kind.isInstance(target)) {
				found.add(target);
			}
		}
		return Collections.enumeration(found);
	}
}
