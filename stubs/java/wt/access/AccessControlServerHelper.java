// Stand-in for the platform's server-side access control helper.
package wt.access;

public class AccessControlServerHelper {
	public static final AccessControlManagerSvr manager = AccessControlHelper.SERVICE;

	private static final ThreadLocal<Integer> AUDIT_OFF = ThreadLocal.withInitial(() -> 0);

	/** Stops recording access denials on this thread until reenabled (calls nest). */
	public static void disableNotAuthorizedAudit() {
		AUDIT_OFF.set(AUDIT_OFF.get() + 1);
	}

	public static void reenableNotAuthorizedAudit() {
		AUDIT_OFF.set(Math.max(0, AUDIT_OFF.get() - 1));
	}

	public static boolean isNotAuthorizedAuditEnabled() {
		return AUDIT_OFF.get() == 0;
	}
}
