// Stand-in for the type management product's wrapper that hands an object's persisted type
// attribute to the persisted type attribute handler: the object, the name of its type attribute
// and the tag the logical type id is written under.
package com.ptc.core.lwc.ixb.handlers.forattributes;

import wt.util.WTException;

public class ExpImpPersistedTypeWrapper {
	private final Object object;
	private final String typeAttribute;
	private final String logicalIdTag;

	public ExpImpPersistedTypeWrapper(Object object, String typeAttribute, String logicalIdTag) {
		this.object = object;
		this.typeAttribute = typeAttribute;
		this.logicalIdTag = logicalIdTag;
	}

	public String getLogicalIdTag() {
		return logicalIdTag;
	}

	/** The value of the object's type attribute, read through its getter. */
	public String getPersistedType() throws WTException {
		String getter = "get" + Character.toUpperCase(typeAttribute.charAt(0)) + typeAttribute.substring(1);
		try {
			Object value = object.getClass().getMethod(getter).invoke(object);
			return value == null ? null : value.toString();
		} catch (ReflectiveOperationException e) {
			throw new WTException(e);
		}
	}
}
