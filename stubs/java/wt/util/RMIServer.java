// Stand-in for the platform's RMI server base class: exports on the port set for this JVM with the
// JVM's socket factories.
package wt.util;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

/**
 * Exports each instance on the static port last given to setPort, 0 before any call, with the
 * default client socket factory.
 */
public class RMIServer extends UnicastRemoteObject {
	private static final long serialVersionUID = 1L;
	private static volatile int port;

	protected RMIServer() throws RemoteException {
		this(port);
	}

	protected RMIServer(int objId) throws RemoteException {
		super(port, getClientSocketFactory(), getServerSocketFactory());
	}

	public static int getPort() {
		return port;
	}

	public static void setPort(int p) {
		port = p;
	}

	public static RMIClientSocketFactory getClientSocketFactory() {
		return null;
	}

	/** Binds server sockets to wt.rmi.server.bindAddress when that is set, else to every address. */
	public static RMIServerSocketFactory getServerSocketFactory() {
		String bind;
		try {
			bind = WTProperties.getLocalProperties().getProperty("wt.rmi.server.bindAddress");
		} catch (Exception e) {
			bind = null;
		}
		return bind == null || bind.trim().isEmpty() ? null : new BoundServerSocketFactory(bind.trim());
	}

	public static boolean isLocalHost(String host) throws java.io.IOException {
		try {
			InetAddress a = InetAddress.getByName(host);
			if (a.isLoopbackAddress() || a.isAnyLocalAddress()) {
				return true;
			}
			return java.net.NetworkInterface.getByInetAddress(a) != null;
		} catch (java.net.UnknownHostException e) {
			throw e;
		} catch (Exception e) {
			return false;
		}
	}

	private static final class BoundServerSocketFactory implements RMIServerSocketFactory, java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private final String host;

		BoundServerSocketFactory(String host) {
			this.host = host;
		}

		public java.net.ServerSocket createServerSocket(int p) throws java.io.IOException {
			return new WrappedServerSocket(p, 50, InetAddress.getByName(host));
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof BoundServerSocketFactory && ((BoundServerSocketFactory) o).host.equals(host);
		}

		@Override
		public int hashCode() {
			return host.hashCode();
		}
	}
}
