package wt.fv.tools;

import java.io.Serializable;

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.fv.FvHelper;
import wt.fv.StoredItem;
import wt.fv.master.ReplicatedItem;
import wt.util.WTException;

/**
 * A content stored in a replica or remote folder, with what is needed to find and check its file
 * on the site that holds the folder: file name, reference size and mount type. It travels to that
 * site and back.
 */
public class WCV_ReplInfo extends WCV_Info implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ApplicationData applicationData;
	private final String fileName;
	private final long fileSize;
	private final long unc;
	private final String mountType;
	private final boolean replItem;

	public WCV_ReplInfo(ContentHolder contentHolder, ApplicationData appData, StoredItem storedItem,
			ReplicatedItem replicatedItem) throws WTException {
		super(new WCV_DocInfo(contentHolder, appData),
				replicatedItem == null ? new WCV_ContentInfo(appData) : new WCV_ContentInfo(appData, replicatedItem));
		this.applicationData = appData;
		this.fileSize = appData.getFileSize();
		this.unc = storedItem == null ? -1 : storedItem.getUniqueSequenceNumber();
		this.fileName = storedItem == null ? null : StoredItem.buildFileName(unc);
		this.mountType = storedItem == null ? null : FvHelper.service.getMountType(storedItem.getFolder());
		this.replItem = storedItem instanceof ReplicatedItem;
	}

	public ApplicationData getApplicationData() {
		return applicationData;
	}

	/**
	 * Name of the content's file in its folder.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Size of the content as its ApplicationData records it.
	 */
	public long getFileSize() {
		return fileSize;
	}

	/**
	 * Unique sequence number of the stored item, the same for all infos of one file.
	 */
	public long getUnc() {
		return unc;
	}

	public String getMountType() {
		return mountType;
	}

	public boolean isReplItem() {
		return replItem;
	}

	public boolean isIterated() {
		return getDocInfo().isDocumentIterated();
	}

	public boolean isLatestIteration() {
		return getDocInfo().getDocIsLatest();
	}

	public void setActualFileSize(long size) {
		getContentInfo().setActualFileSize(size);
	}

	public void setActualTimeStamp(long timeStamp) {
		getContentInfo().setActualTimeStamp(timeStamp);
	}
}
