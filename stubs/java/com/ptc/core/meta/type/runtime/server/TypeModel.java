// Stand-in for the type model service: the types known to this server. Types are the Java classes
// the server can load (the last segment of a "WCTYPE|a|b" type name).
package com.ptc.core.meta.type.runtime.server;

import com.ptc.core.meta.common.TypeIdentifier;

public class TypeModel {

	public boolean contains(TypeIdentifier type) {
		if (type == null || type.getTypename() == null) {
			return false;
		}
		String name = type.getTypename();
		name = name.substring(name.lastIndexOf('|') + 1);
		try {
			Class.forName(name, false, TypeModel.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** The types above the type: its superclasses, nearest first, up to (not including) Object. */
	public TypeIdentifier[] getAncestors(TypeIdentifier type) {
		java.util.List<TypeIdentifier> ancestors = new java.util.ArrayList<>();
		for (TypeIdentifier t = wt.type.TypedUtility.getSupertype(type); t != null; t = wt.type.TypedUtility.getSupertype(t)) {
			ancestors.add(t);
		}
		return ancestors.toArray(new TypeIdentifier[0]);
	}
}
