// Stand-in for the platform's redirect signal: the call should go to the named server instead.
package wt.method;

public class ServerLoadException extends Exception {
	private static final long serialVersionUID = 1L;
	private final MethodServer server;

	public ServerLoadException(MethodServer server) {
		super("Redirect to " + server);
		this.server = server;
	}

	public MethodServer getServer() {
		return server;
	}
}
