// Stand-in for the platform's content item: one file or URL of a content holder, with its role.
package wt.content;

import wt.fc.WTObject;

public abstract class ContentItem extends WTObject implements wt.fv.UniquelyIdentifiedContent {
	private static final long serialVersionUID = 1L;

	public static final String ROLE = "role";
	public static final String DESCRIPTION = "description";

	ContentRoleType role;
	String description;
	String category;

	public ContentRoleType getRole() {
		return role;
	}

	public void setRole(ContentRoleType role) throws wt.util.WTPropertyVetoException {
		this.role = role;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	protected void initialize() throws wt.util.WTException {
	}

	/**
	 * The id of the stream holding this item's bytes; 0 for an item without bytes (a URL).
	 */
	public long getStreamId() {
		return 0;
	}
}
