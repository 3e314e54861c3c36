// Stand-in for the platform's type instance (an object's attribute values by type identifier).
package com.ptc.core.meta.type.common;

public interface TypeInstance {
	/** The value of the attribute; null when the instance holds none. */
	Object get(com.ptc.core.meta.common.AttributeTypeIdentifier attribute);
}
