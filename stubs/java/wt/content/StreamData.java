// Stand-in for the platform's database-stored content: the bytes of a file kept with the object itself.
package wt.content;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.util.WTException;

/**
 * Keeps content bytes in the object itself: storeStream reads the stream to its end, sets both
 * sizes to the byte count and saves; retrieveStream gives those bytes, or none before a store;
 * isLocal and isQuarantined give fixed answers.
 */
public class StreamData extends WTObject implements Streamed, wt.fv.Revaultable {
	private static final long serialVersionUID = 1L;

	public static final String STREAM_ID = "streamId";

	long streamId;
	long uniqueSequenceNumber;
	long fileSize;
	long dbFileSize;
	byte[] bytes;
	long revaultSessionId;

	public static StreamData newStreamData() throws WTException {
		return new StreamData();
	}

	/**
	 * Reads the whole stream into this object and saves it.
	 */
	public Streamed storeStream(ContentHolder holder, ApplicationData data, InputStream stream) throws WTException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			int n;
			while ((n = stream.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		}
		catch (IOException e) {
			throw new WTException(e);
		}
		bytes = out.toByteArray();
		fileSize = bytes.length;
		dbFileSize = bytes.length;
		return (Streamed) PersistenceHelper.manager.save(this);
	}

	public InputStream retrieveStream() throws WTException {
		return new ByteArrayInputStream(bytes == null ? new byte[0] : bytes);
	}

	public void removeStream() throws WTException {
		PersistenceHelper.manager.delete(this);
	}

	public long getStreamId() {
		return streamId;
	}

	public void setStreamId(long streamId) {
		this.streamId = streamId;
	}

	public long getRevaultSessionId() {
		return revaultSessionId;
	}

	public void setRevaultSessionId(long revaultSessionId) {
		this.revaultSessionId = revaultSessionId;
	}

	public long getUniqueSequenceNumber() {
		return uniqueSequenceNumber;
	}

	public void setUniqueSequenceNumber(long uniqueSequenceNumber) throws wt.util.WTPropertyVetoException {
		this.uniqueSequenceNumber = uniqueSequenceNumber;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDbFileSize() {
		return dbFileSize;
	}

	public boolean isLocal() {
		return true;
	}

	public boolean isQuarantined() {
		return false;
	}
}
