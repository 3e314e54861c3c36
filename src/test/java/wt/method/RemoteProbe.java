package wt.method;

/** A server class a client may call remotely (test fixture). */
public class RemoteProbe implements RemoteAccess {
	public static String where(String caller) {
		wt.org.WTPrincipal user = wt.session.SessionContext.getEffectivePrincipal();
		return caller + " served in " + ProcessHandle.current().pid() + " ready=" + MethodServerImpl.isReady() + " as "
				+ (user != null ? user.getName() : null);
	}

	@DisableRemoteAccess
	public static String secret() {
		return "secret";
	}
}
