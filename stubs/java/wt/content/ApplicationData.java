// Stand-in for the platform's file content item: name, size and checksum of a file whose bytes a Streamed object holds.
package wt.content;

import wt.fc.ObjectReference;
import wt.util.WTException;

public class ApplicationData extends ContentItem {
	private static final long serialVersionUID = 1L;

	public static final String FILE_NAME = "fileName";
	public static final String FILE_SIZE = "fileSize";
	public static final String STREAM_DATA = "streamData";
	public static final String STREAM_ID = "streamId";

	String fileName;
	long fileSize;
	long checksum;
	long streamId;
	String uploadedFromPath;
	boolean isChapteredContent;
	String chapterDelegate;
	ObjectReference streamData;
	HolderToContent holderLink;
	wt.org.WTPrincipalReference createdBy;
	wt.org.WTPrincipalReference modifiedBy;
	DataFormatReference format;

	/** A new file of the holder, made (uploaded) by the session's principal when there is one. */
	public static ApplicationData newApplicationData(ContentHolder holder) throws WTException {
		ApplicationData d = new ApplicationData();
		d.initialize();
		wt.org.WTPrincipal creator = wt.session.SessionContext.getEffectivePrincipal();
		if (creator != null) {
			d.createdBy = wt.org.WTPrincipalReference.newWTPrincipalReference(creator);
		}
		return d;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** The size in kilobytes. */
	public float getFileSizeKB() {
		return getFileSize() / 1024f;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getChecksum() {
		return checksum;
	}

	public void setChecksum(long checksum) {
		this.checksum = checksum;
	}

	public long getStreamId() {
		return streamId;
	}

	public void setStreamId(long streamId) {
		this.streamId = streamId;
	}

	public String getUploadedFromPath() {
		return uploadedFromPath;
	}

	public void setUploadedFromPath(String uploadedFromPath) {
		this.uploadedFromPath = uploadedFromPath;
	}

	/** The class name of the delegate that reads and writes the chapters of chaptered content. */
	public String getChapterDelegate() {
		return chapterDelegate;
	}

	public void setChapterDelegate(String chapterDelegate) {
		this.chapterDelegate = chapterDelegate;
	}

	public boolean isIsChapteredContent() {
		return isChapteredContent;
	}

	public void setIsChapteredContent(boolean chaptered) {
		this.isChapteredContent = chaptered;
	}

	/**
	 * Reference to the Streamed object (StreamData, FvItem, ...) holding this file's bytes.
	 */
	public ObjectReference getStreamData() {
		return streamData;
	}

	public void setStreamData(ObjectReference streamData) {
		this.streamData = streamData;
	}

	public HolderToContent getHolderLink() {
		return holderLink;
	}

	public void setHolderLink(HolderToContent holderLink) {
		this.holderLink = holderLink;
	}

	public wt.org.WTPrincipalReference getCreatedBy() {
		return createdBy;
	}

	public wt.org.WTPrincipalReference getModifiedBy() {
		return modifiedBy;
	}

	public DataFormatReference getFormat() {
		return format;
	}

	public void setFormat(DataFormatReference format) {
		this.format = format;
	}

	private String contentIdentity;

	/** The identity of the content (its file name unless set). */
	public String getContentIdentity() {
		return contentIdentity != null ? contentIdentity : fileName;
	}

	public void setContentIdentity(String contentIdentity) {
		this.contentIdentity = contentIdentity;
	}

	/** The URL that shows this content of the holder: the content servlet of wt.server.codebase with both ids. */
	public java.net.URL getViewContentURL(ContentHolder holder) throws WTException {
		try {
			String codebase = wt.util.WTProperties.getLocalProperties().getProperty("wt.server.codebase", "http://localhost:8080/wt");
			return new java.net.URL(codebase + "/servlet/WindchillGW/wt.content.ContentHttp/viewContent/" + getFileName()
					+ "?HttpOperationItem=" + wt.fc.PersistenceHelper.getObjectIdentifier(this).getStringValue()
					+ "&ContentHolder=" + wt.fc.PersistenceHelper.getObjectIdentifier(holder).getStringValue());
		} catch (java.io.IOException e) {
			throw new WTException(e);
		}
	}
}
