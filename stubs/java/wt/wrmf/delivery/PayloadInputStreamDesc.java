// Stand-in for the platform's payload of a shipping item: an object, a file or a stream.
package wt.wrmf.delivery;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public abstract class PayloadInputStreamDesc implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The payload's bytes, sent after the item; null for an object payload. */
	public abstract InputStream getInputStream() throws IOException;

	/** Size in bytes of a stream payload, -1 when not known. */
	public long getSize() {
		return -1;
	}
}
