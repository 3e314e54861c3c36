package wt.ixb.publicforapps;

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.fc.collections.WTCollection;

/**
 * A content file waiting in the content import queue: the holder it belongs to, its application
 * data, the name of its file in the import, the stamps the content is to keep (as exported) and the vault
 * fractions to store it in. An entry with no holder marks the end of the import.
 */
public class ImportContentInfo {

	private final ContentHolder holder;

	private ApplicationData appData;

	private final String fileName;

	private final String appDataCreateStamp;

	private final String appDataModifyStamp;

	private final WTCollection fvFractionsCol;

	public ImportContentInfo(ContentHolder holder, ApplicationData appData, String fileName, String appDataCreateStamp,
			String appDataModifyStamp, WTCollection fvFractionsCol) {
		this.holder = holder;
		this.appData = appData;
		this.fileName = fileName;
		this.appDataCreateStamp = appDataCreateStamp;
		this.appDataModifyStamp = appDataModifyStamp;
		this.fvFractionsCol = fvFractionsCol;
	}

	public ContentHolder getHolder() {
		return holder;
	}

	public ApplicationData getAppData() {
		return appData;
	}

	public void setAppData(ApplicationData appData) {
		this.appData = appData;
	}

	public String getFileName() {
		return fileName;
	}

	public String getAppDataCreateStamp() {
		return appDataCreateStamp;
	}

	public String getAppDataModifyStamp() {
		return appDataModifyStamp;
	}

	public WTCollection getFvFractionsCol() {
		return fvFractionsCol;
	}
}
