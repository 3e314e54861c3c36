// Stand-in for the type management model's read view of a type definition. Types are the loadable
// classes: a type is named and identified by its class name, its parent is its superclass.
package com.ptc.core.lwc.common.view;

import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.common.TypeIdentifierHelper;

public class TypeDefinitionReadView {
	private final Class type;

	public TypeDefinitionReadView(Class type) {
		this.type = type;
	}

	public String getName() {
		return type.getName();
	}

	public String getOid() {
		return type.getName();
	}

	/** The superclass's name; null for a class without one. */
	public String getParentId() {
		return type.getSuperclass() == null ? null : type.getSuperclass().getName();
	}

	public TypeIdentifier getTypeIdentifier() {
		return TypeIdentifierHelper.getTypeIdentifier("WCTYPE|" + type.getName());
	}
}
