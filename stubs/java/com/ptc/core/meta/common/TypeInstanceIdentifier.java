// Stand-in for the maker's type framework: the identifier of one instance of a type.
package com.ptc.core.meta.common;

public interface TypeInstanceIdentifier extends TypeIdentifier {
}
