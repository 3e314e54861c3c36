// Stand-in for the type model's server utility: the type identifier of a persisted type (a class name).
package com.ptc.core.meta.server;

import com.ptc.core.meta.common.TypeIdentifier;

import wt.type.TypedUtility;

public class TypeIdentifierUtility {
	public static TypeIdentifier getTypeIdentifierFromPersistedType(String persistedType) {
		return TypedUtility.getTypeIdentifier(persistedType);
	}
}
