// Stand-in for the business administrative change framework's delete info: where a deleted administrative object lived and its identity.
package com.ptc.windchill.bac;

import java.io.Serializable;
import java.sql.Timestamp;

import wt.inf.container.WTContainerRef;
import wt.org.WTPrincipalReference;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

public class BACDeleteInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private WTContainerRef containerReference;
	private WTPrincipalReference deletedBy;
	private Timestamp deletedOn;
	private WTMessage objectIdentity;

	public static BACDeleteInfo newBacDeleteInfo(WTContainerRef containerReference, WTPrincipalReference deletedBy, Timestamp deletedOn)
			throws WTPropertyVetoException {
		BACDeleteInfo info = new BACDeleteInfo();
		info.containerReference = containerReference;
		info.deletedBy = deletedBy;
		info.deletedOn = deletedOn;
		return info;
	}

	public WTContainerRef getContainerReference() {
		return containerReference;
	}

	public WTPrincipalReference getDeletedBy() {
		return deletedBy;
	}

	public Timestamp getDeletedOn() {
		return deletedOn;
	}

	public WTMessage getObjectIdentity() {
		return objectIdentity;
	}

	public void setObjectIdentity(WTMessage objectIdentity) {
		this.objectIdentity = objectIdentity;
	}
}
