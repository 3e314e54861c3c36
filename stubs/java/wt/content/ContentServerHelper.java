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

	public static class Service {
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
