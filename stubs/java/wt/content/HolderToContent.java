// Stand-in for the platform's link of a content holder (role A) to one of its content items (role B).
package wt.content;

import wt.fc.ObjectToObjectLink;
import wt.util.WTException;

public class HolderToContent extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;

	public static final String CONTENT_HOLDER_ROLE = "theContentHolder";
	public static final String CONTENT_ITEM_ROLE = "theContentItem";

	public static HolderToContent newHolderToContent(ContentHolder holder, ContentItem item) throws WTException {
		HolderToContent link = new HolderToContent();
		link.initialize(holder, item);
		return link;
	}

	public ContentHolder getContentHolder() {
		return (ContentHolder) getRoleAObject();
	}

	public ContentItem getContentItem() {
		return (ContentItem) getRoleBObject();
	}

	/** The holder in its role (theContentHolder), as navigation reads it. */
	public ContentHolder getTheContentHolder() {
		return getContentHolder();
	}

	/** The item in its role (theContentItem), as navigation reads it. */
	public ContentItem getTheContentItem() {
		return getContentItem();
	}
}
