// Stand-in for the business administrative change framework's delete conflict codes: why an object a change deletes cannot
// simply be deleted on the target system (keys only, no display text).
package com.ptc.windchill.bac.delete.conflict.type;

import wt.conflict.ConflictType;

public class DeleteConflictType extends ConflictType {
	private static final long serialVersionUID = 1L;

	public static final DeleteConflictType LIFECYCLE_TEMPLATE_CHECKED_OUT = new DeleteConflictType("LIFECYCLE_TEMPLATE_CHECKED_OUT");
	public static final DeleteConflictType LIFECYCLE_TEMPLATE_IN_USE = new DeleteConflictType("LIFECYCLE_TEMPLATE_IN_USE");
	public static final DeleteConflictType LIFECYCLE_TEMPLATE_NON_LATEST = new DeleteConflictType("LIFECYCLE_TEMPLATE_NON_LATEST");

	protected DeleteConflictType(String value) {
		super(value, value);
	}
}
