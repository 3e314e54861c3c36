// Stand-in for the platform's server-side session manager: the access enforcement flag.
package wt.session;

public interface SessionManagerSvr {
	boolean isAccessEnforced();

	boolean setAccessEnforced(boolean enforced);

	boolean setAdministrativeLockEnforced(boolean enforced);

	/** Enforcement of the administrative locks of one type (all types share the session's flag here). */
	boolean setAdministrativeLockEnforced(wt.fc.adminlock.AdministrativeLockType type, boolean enforced);
}
