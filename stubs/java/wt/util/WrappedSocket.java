// Stand-in for the platform's counting socket: counts open sockets and the bytes they carry.
package wt.util;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class WrappedSocket extends Socket {
	public static boolean VERBOSE_CLOSE;
	public static boolean VERBOSE_IO;
	private static final AtomicInteger numSockets = new AtomicInteger();
	private static final AtomicLong bytesIn = new AtomicLong();
	private static final AtomicLong bytesOut = new AtomicLong();
	private static volatile int maxSockets;
	private boolean closed;
	private InputStream in;
	private OutputStream out;

	public WrappedSocket() {
		super();
	}

	public WrappedSocket(String host, int port) throws IOException {
		super(host, port);
		opened();
	}

	void opened() throws IOException {
		if (maxSockets > 0 && numSockets.get() >= maxSockets) {
			super.close();
			throw new WrappedSocketException("Too many sockets: " + maxSockets);
		}
		numSockets.incrementAndGet();
	}

	public static void setMaxSockets(int max) {
		maxSockets = max;
	}

	public static int getNumSockets() {
		return numSockets.get();
	}

	public static long getBytesIn() {
		return bytesIn.get();
	}

	public static long getBytesOut() {
		return bytesOut.get();
	}

	@Override
	public synchronized InputStream getInputStream() throws IOException {
		if (in == null) {
			in = new FilterInputStream(super.getInputStream()) {
				@Override
				public int read() throws IOException {
					int b = super.read();
					if (b >= 0) {
						bytesIn.incrementAndGet();
					}
					return b;
				}

				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					int n = super.read(b, off, len);
					if (n > 0) {
						bytesIn.addAndGet(n);
					}
					return n;
				}
			};
		}
		return in;
	}

	@Override
	public synchronized OutputStream getOutputStream() throws IOException {
		if (out == null) {
			out = new FilterOutputStream(super.getOutputStream()) {
				@Override
				public void write(int b) throws IOException {
					out.write(b);
					bytesOut.incrementAndGet();
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					bytesOut.addAndGet(len);
				}
			};
		}
		return out;
	}

	@Override
	public synchronized void close() throws IOException {
		if (!closed) {
			closed = true;
			numSockets.decrementAndGet();
		}
		super.close();
	}
}
