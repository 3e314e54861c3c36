// Stand-in for the type model's identifier of a stored instance (without its type).
package com.ptc.core.meta.common;

public interface InstanceIdentifier extends java.io.Serializable {
}
