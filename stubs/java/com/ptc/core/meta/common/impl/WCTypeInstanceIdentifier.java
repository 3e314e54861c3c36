// Stand-in for the type model's identifier of a stored instance of a type: the type name and the instance identifier.
package com.ptc.core.meta.common.impl;

import com.ptc.core.meta.common.InstanceIdentifier;
import com.ptc.core.meta.common.TypeInstanceIdentifier;

public class WCTypeInstanceIdentifier implements TypeInstanceIdentifier {
	private static final long serialVersionUID = 1L;
	private final String typename;
	private final InstanceIdentifier instanceIdentifier;

	public WCTypeInstanceIdentifier(String typename, InstanceIdentifier instanceIdentifier) {
		this.typename = typename;
		this.instanceIdentifier = instanceIdentifier;
	}

	@Override
	public String getTypename() {
		return typename;
	}

	@Override
	public String getTableClassName() {
		return typename;
	}

	public InstanceIdentifier getInstanceIdentifier() {
		return instanceIdentifier;
	}
}
