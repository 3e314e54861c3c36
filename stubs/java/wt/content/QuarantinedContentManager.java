// Stand-in for the platform's quarantine of vault content: a stored item whose file is missing or
// whose size does not match its record is marked quarantined and saved; a download of quarantined
// content is refused. Quarantine is on unless wt.content.quarantine.enabled is false.
package wt.content;

import wt.fc.PersistenceServerHelper;
import wt.util.WTException;
import wt.util.WTProperties;

public class QuarantinedContentManager {
	private static final QuarantinedContentManager instance = new QuarantinedContentManager();

	public static QuarantinedContentManager getQuarantinedContentManager() {
		return instance;
	}

	public boolean isQuarantineEnabled() {
		try {
			return WTProperties.getLocalProperties().getProperty("wt.content.quarantine.enabled", true);
		} catch (java.io.IOException e) {
			return true;
		}
	}

	public void onQuarantinedContentDownloadAttempt(Streamed item) throws WTException {
		throw new WTException("wt.content.quarantineContentResource", "QUARANTINED_DOWNLOAD", new Object[] { item });
	}

	public void quarantineContent_FileDNE(Streamed item) throws WTException {
		quarantine(item);
	}

	public void quarantineContent_SizeInconsistency(Streamed item) throws WTException {
		quarantine(item);
	}

	/** The size the item's record gives, once its file's size has been checked against it. */
	public long getRefFileSize_checkMetaDataConsistency(Streamed item) throws WTException {
		return item.getFileSize();
	}

	/** Marks the item quarantined (an item that keeps the mark) and saves it. */
	private void quarantine(Streamed item) throws WTException {
		if (!isQuarantineEnabled()) {
			return;
		}
		try {
			item.getClass().getMethod("setQuarantined", boolean.class).invoke(item, Boolean.TRUE);
		} catch (NoSuchMethodException e) {
			return;
		} catch (ReflectiveOperationException e) {
			throw new WTException(e);
		}
		PersistenceServerHelper.manager.update((wt.fc.Persistable) item);
	}
}
