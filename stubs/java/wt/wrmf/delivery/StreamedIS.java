// Stand-in for the platform's content payload: the bytes of a stored content (Streamed), streamed
// after the item.
package wt.wrmf.delivery;

import java.io.IOException;
import java.io.InputStream;

import wt.content.Streamed;
import wt.util.WTException;

public class StreamedIS extends PayloadInputStreamDesc {
	private static final long serialVersionUID = 1L;

	private final transient Streamed streamed;

	protected StreamedIS(Streamed streamed) {
		this.streamed = streamed;
	}

	public static StreamedIS newStreamedIS(Streamed streamed) {
		return new StreamedIS(streamed);
	}

	@Override
	public InputStream getInputStream() throws IOException {
		try {
			return streamed.retrieveStream();
		} catch (WTException e) {
			throw new IOException(e);
		}
	}

	@Override
	public long getSize() {
		return streamed == null ? -1 : streamed.getFileSize();
	}
}
