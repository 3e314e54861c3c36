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

		public InputStream findLocalContentStream(ApplicationData data) throws WTException {
			throw new WTException("No local vault holds the content of " + data.getFileName());
		}
	}
}
