// Stand-in for the type model's factory of definition descriptors (by identifier).
package com.ptc.core.meta.descriptor.common;

public interface DefinitionDescriptorFactory {
	Object get(Object identifier);
}
