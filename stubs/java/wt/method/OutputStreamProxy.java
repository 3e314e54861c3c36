// Stand-in for the platform's remote output stream: made on the client around a local stream and
// passed to a server method, which writes to getOutputStream(); the bytes travel back to the
// client as method feedback and are written to the client's stream there.
package wt.method;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class OutputStreamProxy implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final AtomicLong nextId = new AtomicLong();
	/** Client streams of this JVM by proxy id. */
	private static final Map<Long, OutputStream> clientStreams = new ConcurrentHashMap<>();

	private final long id;
	private final String jvm = java.lang.management.ManagementFactory.getRuntimeMXBean().getName();
	private transient OutputStream serverStream;

	public OutputStreamProxy(OutputStream clientStream) {
		id = nextId.incrementAndGet();
		clientStreams.put(id, clientStream);
	}

	/** The stream a server method writes to; each write is sent to the client. */
	public synchronized OutputStream getOutputStream() {
		if (serverStream == null) {
			serverStream = new OutputStream() {
				@Override
				public void write(int b) throws IOException {
					write(new byte[] { (byte) b }, 0, 1);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					byte[] chunk = new byte[len];
					System.arraycopy(b, off, chunk, 0, len);
					send(new Chunk(jvm, id, chunk, false));
				}
			};
		}
		return serverStream;
	}

	public synchronized void closeOutputStream() throws IOException {
		send(new Chunk(jvm, id, null, true));
		serverStream = null;
	}

	private static void send(Chunk chunk) throws IOException {
		MethodContext context = MethodContext.getContext();
		if (context != null) {
			context.sendFeedback(chunk);
		} else {
			chunk.execute();
		}
	}

	/** Bytes for (or the end of) a client stream. */
	static final class Chunk implements MethodFeedback {
		private static final long serialVersionUID = 1L;
		private final String jvm;
		private final long id;
		private final byte[] bytes;
		private final boolean close;

		Chunk(String jvm, long id, byte[] bytes, boolean close) {
			this.jvm = jvm;
			this.id = id;
			this.bytes = bytes;
			this.close = close;
		}

		@Override
		public void execute() {
			OutputStream out = clientStreams.get(id);
			if (out == null || !jvm.equals(java.lang.management.ManagementFactory.getRuntimeMXBean().getName())) {
				return;
			}
			try {
				if (close) {
					clientStreams.remove(id);
					out.flush();
				} else {
					out.write(bytes);
				}
			} catch (IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
	}
}
