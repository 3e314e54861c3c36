// Stand-in for the platform's content checksum: the CRC-32 of a stream's bytes.
package wt.content;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

import wt.util.WTException;

public class ChecksumHelper {
	/** Reads the stream to its end. */
	public static long getChecksum(InputStream in) throws WTException {
		CRC32 crc = new CRC32();
		byte[] buf = new byte[8192];
		try {
			for (int n; (n = in.read(buf)) > 0;) {
				crc.update(buf, 0, n);
			}
		} catch (IOException e) {
			throw new WTException(e);
		}
		return crc.getValue();
	}
}
