// Stand-in for the business administrative change framework's preview row: the change (create, update, delete) to an object of a
// collection category, with the object's identity and description.
package com.ptc.windchill.bac;

import java.io.Serializable;

public class PreviewTableRow implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String CREATE = "CREATE";
	public static final String UPDATE = "UPDATE";
	public static final String DELETE = "DELETE";

	private final String category;
	private final String action;
	private final String identity;
	private final String description;

	public PreviewTableRow(String category, String action, String identity, String description) {
		this.category = category;
		this.action = action;
		this.identity = identity;
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public String getAction() {
		return action;
	}

	public String getIdentity() {
		return identity;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return category + " " + action + " " + identity;
	}
}
