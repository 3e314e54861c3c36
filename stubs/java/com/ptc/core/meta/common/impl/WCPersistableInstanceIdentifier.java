// Stand-in for the type model's instance identifier of a persistable: its object id.
package com.ptc.core.meta.common.impl;

import com.ptc.core.meta.common.InstanceIdentifier;

public class WCPersistableInstanceIdentifier implements InstanceIdentifier {
	private static final long serialVersionUID = 1L;
	private final long oid;

	public WCPersistableInstanceIdentifier(long oid) {
		this.oid = oid;
	}

	public long getOid() {
		return oid;
	}
}
