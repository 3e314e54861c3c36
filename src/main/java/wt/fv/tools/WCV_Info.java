package wt.fv.tools;

import java.io.Serializable;

/**
 * A document (content holder) and one of its contents, with what the checks found wrong.
 */
public class WCV_Info extends WCV_BaseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private WCV_DocInfo docInfo;
	private WCV_ContentInfo contentInfo;

	public WCV_Info(WCV_DocInfo docInfo, WCV_ContentInfo contentInfo) {
		this.docInfo = docInfo;
		this.contentInfo = contentInfo;
	}

	public WCV_DocInfo getDocInfo() {
		return docInfo;
	}

	public WCV_ContentInfo getContentInfo() {
		return contentInfo;
	}

	/**
	 * Holder class and id, then the content's ApplicationData id.
	 */
	@Override
	public String getKey() {
		return docInfo.getDocClassname() + ":" + docInfo.getDocId() + ":"
				+ (contentInfo == null ? "" : String.valueOf(contentInfo.getAppId()));
	}
}
