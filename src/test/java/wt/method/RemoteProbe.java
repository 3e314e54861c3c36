package wt.method;

/** A server class a client may call remotely (test fixture). */
public class RemoteProbe implements RemoteAccess {
	public static String where(String caller) {
		return caller + " served in " + ProcessHandle.current().pid() + " ready=" + MethodServerImpl.isReady();
	}

	@DisableRemoteAccess
	public static String secret() {
		return "secret";
	}
}
