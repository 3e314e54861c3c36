// Stand-in for the platform's log output stream: writes to the given stream, optionally
// prefixing each line with a tag.
package wt.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LogOutputStream extends FilterOutputStream {
	private final byte[] prefix;
	private final boolean stamp;
	private boolean lineStart = true;

	public LogOutputStream(OutputStream out, String prefix, boolean stamp) {
		super(out);
		this.prefix = prefix != null ? prefix.getBytes() : null;
		this.stamp = stamp;
	}

	@Override
	public synchronized void write(int b) throws IOException {
		if (lineStart) {
			if (stamp) {
				out.write((new java.util.Date() + " ").getBytes());
			}
			if (prefix != null) {
				out.write(prefix);
			}
			lineStart = false;
		}
		out.write(b);
		if (b == '\n') {
			lineStart = true;
		}
	}
}
