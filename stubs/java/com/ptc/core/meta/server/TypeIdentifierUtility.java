// Stand-in for the type model's server utility: the type identifier of a persisted type (a class name).
package com.ptc.core.meta.server;

import com.ptc.core.meta.common.TypeIdentifier;

import wt.type.TypedUtility;

public class TypeIdentifierUtility {
	public static TypeIdentifier getTypeIdentifierFromPersistedType(String persistedType) {
		return TypedUtility.getTypeIdentifier(persistedType);
	}

	/** The identifier of an attribute by its persisted name ("IBA|name", a profile may prefix it with "ATTRIBUTE:"). */
	public static com.ptc.core.meta.common.AttributeTypeIdentifier getAttributeTypeIdentifierFromPersistedAttribute(String persistedName) {
		String name = persistedName.startsWith("ATTRIBUTE:") ? persistedName.substring("ATTRIBUTE:".length()) : persistedName;
		return new com.ptc.core.meta.common.impl.ModeledAttributeTypeIdentifier(name.startsWith("IBA|") ? name.substring(4) : name, null);
	}

	/** The persisted name of an (instance based) attribute: "IBA|name". */
	public static String getPersistedAttributeFromAttributeTypeIdentifier(com.ptc.core.meta.common.AttributeTypeIdentifier identifier) {
		return "IBA|" + identifier.getAttributeName();
	}
}
