// Stand-in for the type model's stored type definition: a named type below its parent definition.
package com.ptc.core.meta.type.mgmt.server.impl;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public class WTTypeDefinition extends WTObject {
	private static final long serialVersionUID = 1L;

	private String name;
	private ObjectReference parentReference;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ObjectReference getParentReference() {
		return parentReference;
	}

	public void setParentReference(ObjectReference parentReference) {
		this.parentReference = parentReference;
	}

	public WTTypeDefinition getParent() {
		return parentReference == null ? null : (WTTypeDefinition) parentReference.getObject();
	}
}
