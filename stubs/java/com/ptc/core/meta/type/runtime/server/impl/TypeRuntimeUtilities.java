// Stand-in for the type model's runtime utilities: a type identifier checked against the types there are.
package com.ptc.core.meta.type.runtime.server.impl;

import com.ptc.core.meta.common.TypeIdentifier;

import wt.type.TypedUtility;
import wt.util.WTException;

public class TypeRuntimeUtilities {
	/** The identifier when its type exists (a class of the build); fails otherwise. */
	public static TypeIdentifier getValidTypeIdentifier(TypeIdentifier type) throws WTException {
		if (type == null || TypedUtility.getPersistedType(type.getTypename()) == null) {
			throw new WTException("wt.type.typeResource", "UNKNOWN_TYPE", new Object[] { type == null ? null : type.getTypename() });
		}
		return type;
	}
}
