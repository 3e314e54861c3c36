// Stand-in for the type model's descriptor of an attribute: its data type (a class name).
package com.ptc.core.meta.descriptor.common;

public interface AttributeTypeDescriptor {
	String getDataType();
}
