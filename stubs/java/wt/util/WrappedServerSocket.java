// Stand-in for the platform's server socket that hands out counting sockets.
package wt.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class WrappedServerSocket extends ServerSocket {
	public static boolean VERBOSE;

	public WrappedServerSocket(int port) throws IOException {
		super(port);
	}

	public WrappedServerSocket(int port, int backlog, InetAddress bindAddr) throws IOException {
		super(port, backlog, bindAddr);
	}

	@Override
	public Socket accept() throws IOException {
		WrappedSocket s = new WrappedSocket();
		implAccept(s);
		s.opened();
		return s;
	}
}
