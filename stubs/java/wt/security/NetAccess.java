// Stand-in for the platform's network access permission holder: opens URL connections for the caller.
package wt.security;

import java.io.IOException;
import java.net.URLConnection;

public class NetAccess {
	private static final NetAccess INSTANCE = new NetAccess();

	private NetAccess() {
	}

	public static NetAccess getNetAccess() {
		return INSTANCE;
	}

	public void connect(URLConnection connection) throws IOException {
		connection.connect();
	}
}
