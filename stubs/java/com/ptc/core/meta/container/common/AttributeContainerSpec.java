// Stand-in for the type model's attribute filter: the attribute identifiers to read.
package com.ptc.core.meta.container.common;

import java.util.LinkedHashSet;
import java.util.Set;

import com.ptc.core.meta.common.AttributeTypeIdentifier;

public class AttributeContainerSpec implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private final Set<AttributeTypeIdentifier> entries = new LinkedHashSet<>();

	public void putEntry(AttributeTypeIdentifier attribute) {
		entries.add(attribute);
	}

	public Set<AttributeTypeIdentifier> getEntries() {
		return entries;
	}
}
