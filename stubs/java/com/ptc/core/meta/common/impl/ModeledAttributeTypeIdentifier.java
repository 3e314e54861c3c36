// Stand-in for the type model's identifier of a modeled attribute (a property of the type's class).
package com.ptc.core.meta.common.impl;

import com.ptc.core.meta.common.TypeIdentifier;

public class ModeledAttributeTypeIdentifier extends AbstractAttributeTypeIdentifier {
	private static final long serialVersionUID = 1L;

	public ModeledAttributeTypeIdentifier(String attributeName, TypeIdentifier context) {
		super(attributeName, context);
	}
}
