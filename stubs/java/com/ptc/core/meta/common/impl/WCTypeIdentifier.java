// Stand-in for the type model's identifier of a modeled or soft type, named by its type name.
package com.ptc.core.meta.common.impl;

import com.ptc.core.meta.common.TypeIdentifier;

public class WCTypeIdentifier implements TypeIdentifier {
	private static final long serialVersionUID = 1L;

	private final String typename;

	public WCTypeIdentifier(String typename) {
		this.typename = typename;
	}

	public String getTypename() {
		return typename;
	}

	public String getTableClassName() {
		return typename;
	}
}
