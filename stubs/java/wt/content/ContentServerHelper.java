// Stand-in for the platform's server-side content service: local streams of stored content.
package wt.content;

import java.io.InputStream;

import wt.util.WTException;

public class ContentServerHelper {
	public static final Service service = new Service();

	/** The content holders that carry content for the objects (none are kept apart from their objects here). */
	public static wt.fc.collections.WTCollection getRelatedContentHolderCollection(wt.fc.collections.WTCollection objects) {
		return new wt.fc.collections.WTArrayList();
	}

	/** The application data whose content is the stream with this id; null when none is stored. */
	public static ApplicationData getApplicationData(long streamId) throws WTException {
		wt.query.QuerySpec qs = new wt.query.QuerySpec(ApplicationData.class);
		qs.appendWhere(new wt.query.SearchCondition(ApplicationData.class, ApplicationData.STREAM_ID, wt.query.SearchCondition.EQUAL,
				Long.valueOf(streamId)), new int[] { 0 });
		wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find(qs);
		return qr.hasMoreElements() ? (ApplicationData) qr.nextElement() : null;
	}

	public static class Service {
		public ApplicationData getApplicationData(wt.fc.ObjectIdentifier oid) throws WTException {
			return (ApplicationData) wt.fc.PersistenceHelper.manager.refresh(oid);
		}

		public ContentHolder getContentHolder(wt.fc.ObjectIdentifier oid) throws WTException {
			return (ContentHolder) wt.fc.PersistenceHelper.manager.refresh(oid);
		}

		/** The MIME type of the content's data format; application/octet-stream when it has none. */
		public String getMimeType(ApplicationData data) throws WTException {
			DataFormatReference format = data.getFormat();
			DataFormat df = format == null ? null : format.getDataFormat();
			return df == null || df.getMimeType() == null ? "application/octet-stream" : df.getMimeType();
		}

		private final ThreadLocal<Boolean> skipDownloadEvents = new ThreadLocal<>();

		public void skipDownloadEvents() {
			skipDownloadEvents.set(Boolean.TRUE);
		}

		/** Counts a read of the stored item's content when wt.content.readContentEvent is set. */
		public void checkPropAndDispatchReadContentEvent(Long itemId) throws WTException {
			try {
				if (itemId != null && wt.util.WTProperties.getLocalProperties().getProperty("wt.content.readContentEvent", false)) {
					readContentEvents.incrementAndGet();
				}
			} catch (java.io.IOException e) {
				throw new WTException(e);
			}
		}

		private final java.util.concurrent.atomic.AtomicLong readContentEvents = new java.util.concurrent.atomic.AtomicLong();

		public long getReadContentEventCount() {
			return readContentEvents.get();
		}

		public InputStream findLocalContentStream(ApplicationData data) throws WTException {
			throw new WTException("No local vault holds the content of " + data.getFileName());
		}
	}
}
