package wt.ixb.publicforapps;

import java.sql.Timestamp;

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.fc.collections.WTCollection;

/**
 * A content file waiting in the content import queue: the holder it belongs to, its application
 * data, the name of its file in the import, the stamps the content is to keep and the vault
 * fractions to store it in. An entry with no holder marks the end of the import.
 */
public class ImportContentInfo {

	private final ContentHolder holder;

	private ApplicationData appData;

	private final String fileName;

	private final Timestamp appDataCreateStamp;

	private final Timestamp appDataModifyStamp;

	private final WTCollection fvFractionsCol;

	public ImportContentInfo(ContentHolder holder, ApplicationData appData, String fileName, Timestamp appDataCreateStamp,
			Timestamp appDataModifyStamp, WTCollection fvFractionsCol) {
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

	public Timestamp getAppDataCreateStamp() {
		return appDataCreateStamp;
	}

	public Timestamp getAppDataModifyStamp() {
		return appDataModifyStamp;
	}

	public WTCollection getFvFractionsCol() {
		return fvFractionsCol;
	}
}
