/*
 * Reads an import's input through the repository handed in: content by entry name as streams, as a
 * map of streams, or as new application data sized by reading the entry. Log messages are filtered
 * by the user's level, and cleanUpAfterImport closes the repository at the end.
 */
package wt.ixb.publicforapps;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.content.ApplicationData;
import wt.facade.ixb.staging.IxbReadRepository;
import wt.ixb.clientAccess.ExportImportFormatType;
import wt.ixb.clientAccess.IXBExpImpStatus;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * Import handler reading an import from a repository (an export jar): documents and content
 * files by name. Log messages at or above the user's level go to the log and, when asked, into
 * the import status.
 */
public abstract class ApplicationImportHandlerTemplate implements ApplicationImportHandler {

	private static final Logger LOGGER = LogR.getLogger(ApplicationImportHandlerTemplate.class.getName());

	private IXBExpImpStatus importResult;

	private IxbReadRepository jarRepository;

	private ExportImportFormatType formatType;

	private IXApplicationContext ixApplicationContext;

	private boolean recoverFromDTDErrors;

	private boolean saveMsgToResultVector;

	private boolean ixbWithGUI;

	private int userLogLevel = -1;

	private Object jaxbObject;

	/**
	 * Leaves the status, repository and format null.
	 */
	protected ApplicationImportHandlerTemplate() {
	}

	protected ApplicationImportHandlerTemplate(IXBExpImpStatus importResult, IxbReadRepository jarRepository,
			ExportImportFormatType formatType) {
		this.importResult = importResult;
		this.jarRepository = jarRepository;
		this.formatType = formatType;
	}

	public InputStream getContentAsInputStream(String contentId) throws WTException {
		try {
			// An IOException from the repository becomes a WTException.
			return getJarRepository().getStreamByName(contentId);
		} catch (java.io.IOException e) {
			throw new WTException(e);
		}
	}

	public Map<String, InputStream> getContentsAsInputStream(List<String> contentIds) throws WTException {
		// Keeps the order of the ids given; an id listed twice maps to the stream opened last.
		Map<String, InputStream> result = new LinkedHashMap<String, InputStream>();
		for (String contentId : contentIds) {
			// Each stream is opened now and returned open.
			result.put(contentId, getContentAsInputStream(contentId));
		}
		return result;
	}

	/** A new application data named and sized after the content entry (not yet attached to a holder). */
	public ApplicationData getContentAsApplicationData(String contentId) throws WTException {
		// Created with no holder.
		ApplicationData data = ApplicationData.newApplicationData(null);
		data.setFileName(contentId);
		// The size comes from reading the entry to its end.
		data.setFileSize(getSize(contentId));
		return data;
	}

	/** The size of a content entry, read through. */
	public long getSize(String contentId) throws WTException {
		try (InputStream in = getContentAsInputStream(contentId)) {
			// An entry the repository has no stream for counts as 0 bytes.
			if (in == null) {
				return 0;
			}
			long size = 0;
			byte[] buffer = new byte[8192];
			// Adds each chunk read; a 10,000-byte entry reads as 8192 and then 1808, giving 10000.
			for (int n; (n = in.read(buffer)) > 0;) {
				size += n;
			}
			return size;
		} catch (IOException e) {
			throw new WTException(e, "Cannot read " + contentId);
		}
	}

	public void storeLogMessage(String resourceBundle, String messageKey, Object[] textInserts, int importanceLevel) throws WTException {
		// With the default of -1, every level from -1 up passes; after setUserLogLevel(3), levels
		// below 3 are dropped.
		if (importanceLevel < userLogLevel) {
			return;
		}
		String message = WTMessage.getLocalizedMessage(resourceBundle, messageKey, textInserts);
		LOGGER.info(message);
		if (saveMsgToResultVector && importResult != null) {
			importResult.addMessage(message);
		}
	}

	public void finalizeImportObjectNotification(Object object) throws WTException {
	}

	/** Closes the repository once the import is over. */
	public void cleanUpAfterImport(boolean success) throws WTException {
		// Skipped when the handler was built with no repository.
		if (jarRepository != null) {
			jarRepository.closeRepository();
		}
	}

	public IxbReadRepository getJarRepository() {
		return jarRepository;
	}

	public IXBExpImpStatus getImportResult() {
		return importResult;
	}

	public ExportImportFormatType getFormatType() {
		return formatType;
	}

	public IXApplicationContext getIXApplicationContext() {
		return ixApplicationContext;
	}

	public void setIXApplicationContext(IXApplicationContext ixApplicationContext) {
		this.ixApplicationContext = ixApplicationContext;
	}

	public boolean isRecoverFromDTDErrors() {
		return recoverFromDTDErrors;
	}

	public void setRecoverFromDTDErrors(boolean recoverFromDTDErrors) {
		this.recoverFromDTDErrors = recoverFromDTDErrors;
	}

	public void setSaveMsgToResultVector(boolean save) {
		this.saveMsgToResultVector = save;
	}

	public boolean isIxbWithGUI() {
		return ixbWithGUI;
	}

	public void setIxbWithGUI(boolean ixbWithGUI) {
		this.ixbWithGUI = ixbWithGUI;
	}

	public void setUserLogLevel(int userLogLevel) {
		this.userLogLevel = userLogLevel;
	}

	public Object getJAXBObject() {
		return jaxbObject;
	}

	public void setJAXBObject(Object jaxbObject) {
		this.jaxbObject = jaxbObject;
	}
}
