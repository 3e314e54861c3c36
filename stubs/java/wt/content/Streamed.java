// Stand-in for the platform's streamed content: where the bytes of an ApplicationData are stored (database or vault). A streamed content is a content identified by its stream id.
package wt.content;

import java.io.InputStream;

import wt.fc.Persistable;
import wt.util.WTException;

public interface Streamed extends Persistable, wt.fv.UniquelyIdentifiedContent {
	/**
	 * Stores the stream's bytes for the given content of the holder and returns the object that
	 * now holds them.
	 */
	Streamed storeStream(ContentHolder holder, ApplicationData data, InputStream stream) throws WTException;

	InputStream retrieveStream() throws WTException;

	void removeStream() throws WTException;

	long getStreamId();

	long getFileSize();

	void setFileSize(long fileSize);

	long getDbFileSize();

	boolean isLocal();

	boolean isQuarantined();
}
