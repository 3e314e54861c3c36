// Stand-in for the platform's attribute type identifier: names an attribute of a type.
package com.ptc.core.meta.common;

public interface AttributeTypeIdentifier {
	String getAttributeName();

	/** The type the attribute belongs to. */
	TypeIdentifier getContext();
}
