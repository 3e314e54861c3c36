// Stand-in for the platform's session manager service: principals are looked up by name in the
// organization data; the administrator switch makes the administrator the effective principal
// (in a client's call, only when the calling user is a member of the administrators group).
package wt.session;

import java.util.Locale;

import wt.org.OrganizationServicesHelper;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.util.WTException;

public class StandardSessionManager implements SessionManager, SessionManagerSvr {
	private static final String RESOURCE = "wt.session.sessionResource";
	private final ThreadLocal<Boolean> adminLockEnforced = ThreadLocal.withInitial(() -> Boolean.TRUE);

	/**
	 * The effective principal of the session; in a method context of a client call with no
	 * principal set yet, the user the call was made as, and in a tool, the user it logged in as
	 * (a user unknown to the organization data gives UserNotFoundException).
	 */
	@Override
	public WTPrincipal getPrincipal() throws WTException {
		WTPrincipal p = SessionContext.getEffectivePrincipal();
		if (p == null) {
			wt.method.MethodContext context = wt.method.MethodContext.getContext();
			String user = context == null ? null : context.getUserName();
			if (context == null && !wt.method.RemoteMethodServer.ServerFlag) {
				user = wt.method.RemoteMethodServer.getDefault().getUserName();
			}
			if (user != null) {
				p = OrganizationServicesHelper.manager.getAuthenticatedUser(user);
				if (p == null) {
					throw new wt.org.UserNotFoundException(RESOURCE, "USER_NOT_FOUND", new Object[] { user });
				}
				SessionContext.getContext().setAuthenticated(p);
			}
		}
		if (p == null) {
			throw new WTException(RESOURCE, "NO_AUTHENTICATED_PRINCIPAL", null);
		}
		return p;
	}

	@Override
	public WTPrincipalReference getPrincipalReference() throws WTException {
		return WTPrincipalReference.newWTPrincipalReference(getPrincipal());
	}

	@Override
	public WTUser getAdministrator() throws WTException {
		return OrganizationServicesHelper.manager.getAdministrator();
	}

	/** Makes the administrator the effective principal; returns the previous one. */
	@Override
	public WTPrincipal setAdministrator() throws WTException {
		// a client's call may switch to the administrator only when its user is an administrator
		wt.method.MethodContext context = wt.method.MethodContext.getContext();
		String caller = context == null ? null : context.getUserName();
		if (caller != null && !caller.isEmpty()) {
			WTUser user = OrganizationServicesHelper.manager.getAuthenticatedUser(caller);
			if (user == null || !OrganizationServicesHelper.manager.isMember(OrganizationServicesHelper.manager.getAdministratorsGroup(), user)) {
				throw new wt.access.NotAuthorizedException(RESOURCE, "NOT_ADMINISTRATOR", new Object[] { caller });
			}
		}
		return SessionContext.setEffectivePrincipal(getAdministrator());
	}

	@Override
	public WTPrincipal setPrincipal(String name) throws WTException {
		WTPrincipal p = OrganizationServicesHelper.manager.getPrincipal(name);
		if (p == null) {
			throw new WTException(RESOURCE, "PRINCIPAL_NOT_FOUND", new Object[] { name });
		}
		return SessionContext.setEffectivePrincipal(p);
	}

	@Override
	public void setAuthenticatedPrincipal(String name) throws WTException {
		WTPrincipal p = OrganizationServicesHelper.manager.getPrincipal(name);
		if (p == null) {
			throw new WTException(RESOURCE, "PRINCIPAL_NOT_FOUND", new Object[] { name });
		}
		SessionContext.getContext().setAuthenticated(p);
	}

	@Override
	public Locale getServerLocale() {
		return Locale.getDefault();
	}

	@Override
	public Locale getLocale() {
		return Locale.getDefault();
	}

	@Override
	public boolean isAccessEnforced() {
		return SessionContext.getContext().isAccessEnforced();
	}

	@Override
	public boolean setAccessEnforced(boolean enforced) {
		return SessionContext.getContext().setAccessEnforced(enforced);
	}

	@Override
	public boolean setAdministrativeLockEnforced(boolean enforced) {
		boolean previous = adminLockEnforced.get();
		adminLockEnforced.set(enforced);
		return previous;
	}

	@Override
	public boolean setAdministrativeLockEnforced(wt.fc.adminlock.AdministrativeLockType type, boolean enforced) {
		return setAdministrativeLockEnforced(enforced);
	}
}
