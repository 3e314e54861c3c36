// Stand-in for the type model's identifier of an association (a role attribute of a type).
package com.ptc.core.meta.common.impl;

import com.ptc.core.meta.common.TypeIdentifier;

public abstract class AbstractAssociationTypeIdentifier implements TypeIdentifier {
	private static final long serialVersionUID = 1L;
	private final String typename;
	private final String attributeName;

	protected AbstractAssociationTypeIdentifier(String typename, String attributeName) {
		this.typename = typename;
		this.attributeName = attributeName;
	}

	@Override
	public String getTypename() {
		return typename;
	}

	public String getAttributeName() {
		return attributeName;
	}
}
