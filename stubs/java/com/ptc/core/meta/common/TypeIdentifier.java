// Stand-in for the type model's identifier of a type.
package com.ptc.core.meta.common;

public interface TypeIdentifier extends java.io.Serializable {
   String getTypename();
}
