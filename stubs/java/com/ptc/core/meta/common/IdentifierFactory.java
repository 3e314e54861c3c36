// Stand-in for the platform's type identifier factory (turns attribute and type names into identifiers).
package com.ptc.core.meta.common;

public interface IdentifierFactory {
	/** The identifier of the named attribute in the context of a type. */
	Object get(String name, TypeIdentifier context) throws IllegalFormatException;

	/** The identifier a logical or external name stands for (a type identifier for a type name). */
	Object get(String name) throws IllegalFormatException;
}
