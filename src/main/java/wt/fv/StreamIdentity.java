package wt.fv;

import wt.fc.WTObject;
import wt.util.WTException;

/**
 * The identity of a stream that content shares: its stream id, removed again when no content
 * (UniquelyIdentifiedContent) uses the stream any more.
 */
public class StreamIdentity extends WTObject {
	static final long serialVersionUID = 1L;

	public static final String STREAM_ID = "streamId";

	long streamId;

	public static StreamIdentity newStreamIdentity(long streamId) throws WTException {
		StreamIdentity identity = new StreamIdentity();
		identity.streamId = streamId;
		return identity;
	}

	public long getStreamId() {
		return streamId;
	}

	public void setStreamId(long streamId) {
		this.streamId = streamId;
	}
}
