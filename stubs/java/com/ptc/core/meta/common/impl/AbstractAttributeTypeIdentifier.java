// Stand-in for the type model's attribute identifier: an attribute name in the context of a type.
package com.ptc.core.meta.common.impl;

import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.common.TypeIdentifier;

public abstract class AbstractAttributeTypeIdentifier implements AttributeTypeIdentifier, java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private final String attributeName;
	private final TypeIdentifier context;

	protected AbstractAttributeTypeIdentifier(String attributeName, TypeIdentifier context) {
		this.attributeName = attributeName;
		this.context = context;
	}

	@Override
	public String getAttributeName() {
		return attributeName;
	}

	@Override
	public TypeIdentifier getContext() {
		return context;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((AbstractAttributeTypeIdentifier) o).attributeName.equals(attributeName)
				&& java.util.Objects.equals(((AbstractAttributeTypeIdentifier) o).context, context);
	}

	@Override
	public int hashCode() {
		return attributeName.hashCode();
	}

	@Override
	public String toString() {
		return (context == null ? "" : context.getTypename() + ".") + attributeName;
	}
}
