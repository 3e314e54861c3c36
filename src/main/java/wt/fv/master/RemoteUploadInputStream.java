package wt.fv.master;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import wt.content.Streamed;

/**
 * The stream of a download that is cached at the same time: the bytes read from the source pass
 * through and are counted for the stored item they are cached for.
 */
public class RemoteUploadInputStream extends FilterInputStream {
	private final Streamed item;
	private long count = 0L;

	public RemoteUploadInputStream(InputStream source, Streamed item) {
		super(source);
		this.item = item;
	}

	public int read() throws IOException {
		int b = super.read();
		if (b >= 0) {
			count++;
		}
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		if (n > 0) {
			count += n;
		}
		return n;
	}

	public Streamed getItem() {
		return item;
	}

	public long getCount() {
		return count;
	}
}
