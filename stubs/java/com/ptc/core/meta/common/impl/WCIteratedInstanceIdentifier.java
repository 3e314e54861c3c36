// Stand-in for the type model's instance identifier of an iteration: the branch it belongs to.
package com.ptc.core.meta.common.impl;

import com.ptc.core.meta.common.InstanceIdentifier;

public class WCIteratedInstanceIdentifier implements InstanceIdentifier {
	private static final long serialVersionUID = 1L;
	private final long branchIdentifier;

	public WCIteratedInstanceIdentifier(long branchIdentifier) {
		this.branchIdentifier = branchIdentifier;
	}

	public long getBranchIdentifier() {
		return branchIdentifier;
	}
}
