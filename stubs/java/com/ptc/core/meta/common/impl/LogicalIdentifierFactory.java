// Stand-in for the type model's logical identifier factory: the identifier of an attribute named in
// logical form ("IBA|name" for an instance based attribute) within a type.
package com.ptc.core.meta.common.impl;

import wt.type.TypedUtility;

public class LogicalIdentifierFactory {

	public Object get(String logicalName, String context) {
		String name = logicalName.startsWith("IBA|") ? logicalName.substring(4) : logicalName;
		return new ModeledAttributeTypeIdentifier(name, TypedUtility.getTypeIdentifier(context));
	}
}
