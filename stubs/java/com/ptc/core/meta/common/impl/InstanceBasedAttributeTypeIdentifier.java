// Stand-in for the type model's identifier of a soft (instance-based) attribute, named by its definition's hierarchy id.
package com.ptc.core.meta.common.impl;

import com.ptc.core.meta.common.TypeIdentifier;

public class InstanceBasedAttributeTypeIdentifier extends AbstractAttributeTypeIdentifier {
	private static final long serialVersionUID = 1L;

	public InstanceBasedAttributeTypeIdentifier(String attributeName, TypeIdentifier context) {
		super(attributeName, context);
	}
}
