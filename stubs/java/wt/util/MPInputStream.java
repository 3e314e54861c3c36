// Stand-in for the platform's multipart (form-data) request body reader: one body part at a time, with its headers.
package wt.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MPInputStream extends InputStream {
	private final PushbackInputStream in;
	private final byte[] delimiter;
	private final Map<String, String> headers = new HashMap<>();
	private String encoding = "ISO-8859-1";
	private boolean bodyEnded;
	private boolean finished;

	public MPInputStream(InputStream in, String boundary) throws IOException {
		this.delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		this.in = new PushbackInputStream(in, delimiter.length + 2);
		// the first boundary has no line break before it: the preamble is read as a body to skip
		this.in.unread(new byte[] { '\r', '\n' });
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/** Moves to the next body part and reads its headers; false after the closing boundary. */
	public boolean hasMoreObjectBodies() throws IOException {
		if (finished)
			return false;
		byte[] skip = new byte[4096];
		while (read(skip, 0, skip.length) >= 0) {
		}
		int a = in.read();
		int b = in.read();
		if (a < 0 || (a == '-' && b == '-')) {
			finished = true;
			return false;
		}
		if (!(a == '\r' && b == '\n')) {
			if (b >= 0)
				in.unread(b);
			if (a != '\r' && a != '\n')
				in.unread(a);
			readLine();
		}
		headers.clear();
		String line;
		while ((line = readLine()) != null && line.length() > 0) {
			int colon = line.indexOf(':');
			if (colon < 0)
				continue;
			String name = line.substring(0, colon).trim().toLowerCase();
			String value = line.substring(colon + 1).trim();
			headers.put(name, value);
			if (name.equals("content-disposition"))
				for (String param : value.split(";")) {
					int eq = param.indexOf('=');
					if (eq < 0)
						continue;
					String v = param.substring(eq + 1).trim();
					if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
						v = v.substring(1, v.length() - 1);
					headers.put(param.substring(0, eq).trim().toLowerCase(), v);
				}
		}
		bodyEnded = false;
		return true;
	}

	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			if (c != '\r')
				line.write(c);
		if (c < 0 && line.size() == 0)
			return null;
		return new String(line.toByteArray(), encoding);
	}

	public boolean containsBodyHeader(String name) {
		return headers.containsKey(name.toLowerCase());
	}

	public String getBodyHeader(String name) {
		return headers.get(name.toLowerCase());
	}

	/** The rest of the current body part as text in the set encoding. */
	public String readString() throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = read(buf, 0, buf.length)) >= 0)
			body.write(buf, 0, n);
		return new String(body.toByteArray(), encoding);
	}

	/** The next byte of the current body part, -1 at its end. */
	@Override
	public int read() throws IOException {
		if (bodyEnded || finished)
			return -1;
		int b = in.read();
		if (b < 0) {
			bodyEnded = true;
			finished = true;
			return -1;
		}
		if (b != (delimiter[0] & 0xff))
			return b;
		byte[] rest = new byte[delimiter.length - 1];
		int got = 0;
		while (got < rest.length) {
			int c = in.read();
			if (c < 0)
				break;
			rest[got++] = (byte) c;
			if (rest[got - 1] != delimiter[got]) {
				break;
			}
		}
		if (got == rest.length && rest[got - 1] == delimiter[got]) {
			bodyEnded = true;
			return -1;
		}
		in.unread(rest, 0, got);
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		int n = 0;
		while (n < len) {
			int c = read();
			if (c < 0)
				break;
			b[off + n++] = (byte) c;
		}
		return n == 0 ? -1 : n;
	}
}
