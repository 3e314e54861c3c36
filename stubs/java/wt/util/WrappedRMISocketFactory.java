// Stand-in for the platform's RMI socket factory: counting sockets with a read timeout.
package wt.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

public class WrappedRMISocketFactory extends RMISocketFactory {
	private final int timeoutMillis;

	private WrappedRMISocketFactory(int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	public static synchronized void install(int timeoutMillis, boolean verbose) throws IOException {
		if (RMISocketFactory.getSocketFactory() == null) {
			RMISocketFactory.setSocketFactory(new WrappedRMISocketFactory(timeoutMillis));
		}
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return new WrappedSocket(host, port);
	}

	@Override
	public ServerSocket createServerSocket(int port) throws IOException {
		return new WrappedServerSocket(port);
	}
}
