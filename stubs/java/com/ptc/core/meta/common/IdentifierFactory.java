// Stand-in for the platform's type identifier factory (turns attribute and type names into identifiers).
package com.ptc.core.meta.common;

public interface IdentifierFactory {
}
