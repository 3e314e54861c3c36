// Stand-in for the platform's read view of an attribute definition.
package com.ptc.core.meta.common;

public interface AttributeDefinitionReadViewInterface {
	String getName();
}
