// Stand-in for the type model's identifier of an attribute constraint.
package com.ptc.core.meta.common;

public interface ConstraintIdentifier extends java.io.Serializable {
}
