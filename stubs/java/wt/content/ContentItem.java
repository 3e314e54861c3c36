// Stand-in for the platform's content item: one piece of content of a holder, in a role.
package wt.content;

import wt.fc.WTObject;

public abstract class ContentItem extends WTObject {
	private static final long serialVersionUID = 1L;
	private String role;

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
