// Stand-in for the platform's group principal; its members are the MembershipLinks stored for it.
package wt.org;

import wt.util.WTException;

public class WTGroup extends WTPrincipal {
	private static final long serialVersionUID = 1L;
	public static final String DESCRIPTION = "description";
	public static final String INTERNAL = "internal";

	String description;
	boolean internal;

	public static WTGroup newWTGroup(String name) throws WTException {
		WTGroup group = new WTGroup();
		group.setName(name);
		return group;
	}

	public static WTGroup newWTGroup(String name, String description) throws WTException {
		WTGroup group = newWTGroup(name);
		group.description = description;
		return group;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isInternal() {
		return internal;
	}

	public void setInternal(boolean internal) {
		this.internal = internal;
	}
}
