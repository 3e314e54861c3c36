package wt.fv.tools;

import java.io.Serializable;

/**
 * A primary content item: application data (a file with its stream), URL data or externally
 * stored data. The disk size is in KB.
 */
public class WMP_ContentItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int APP_DATA = 0;
	public static final int URL_DATA = 1;
	public static final int EXTERNAL_DATA = 2;

	private final int kind;
	private final String ciIdentifier;
	private final String fileName;
	private final String displayName;
	private final String location;
	private final String description;
	private final String modifyTime;
	private final String modifiedBy;
	private final float diskSize;

	/**
	 * @param location the streamed object reference for application data, the URL for URL data,
	 *            the external storage location otherwise
	 */
	public WMP_ContentItem(int kind, String ciIdentifier, String fileName, String displayName, String location,
			String description, String modifyTime, String modifiedBy, float diskSize) {
		this.kind = kind;
		this.ciIdentifier = ciIdentifier;
		this.fileName = fileName;
		this.displayName = displayName;
		this.location = location;
		this.description = description;
		this.modifyTime = modifyTime;
		this.modifiedBy = modifiedBy;
		this.diskSize = diskSize;
	}

	public boolean isAppData() {
		return kind == APP_DATA;
	}

	public boolean isUrlData() {
		return kind == URL_DATA;
	}

	public String getCiIdentifier() {
		return ciIdentifier;
	}

	public String getFileName() {
		return fileName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getStreamedObjRefStr() {
		return isAppData() ? location : null;
	}

	public String getUrlLocation() {
		return isUrlData() ? location : null;
	}

	public String getExternalLocation() {
		return kind == EXTERNAL_DATA ? location : null;
	}

	public String getDescription() {
		return description;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public float getDiskSize() {
		return diskSize;
	}
}
