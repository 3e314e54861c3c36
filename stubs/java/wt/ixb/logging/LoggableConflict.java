// Stand-in for the platform's loggable import conflict: what the conflict log records of one conflict.
package wt.ixb.logging;

import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;

public class LoggableConflict {
	private String identity;
	private String refId;
	private IXBConflictType conflictType;
	private String conflictAttrName;
	private Object conflictValue;
	private String conflictDescription;
	private int contextType;
	private String context;
	private String resolution;

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public void setConflictType(IXBConflictType conflictType) {
		this.conflictType = conflictType;
	}

	public void setConflictAttrName(String conflictAttrName) {
		this.conflictAttrName = conflictAttrName;
	}

	public void setConflictValue(Object conflictValue) {
		this.conflictValue = conflictValue;
	}

	public void setConflictDescription(String conflictDescription) {
		this.conflictDescription = conflictDescription;
	}

	public void setContextType(int contextType) {
		this.contextType = contextType;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	@Override
	public String toString() {
		return "Conflict[type=" + conflictType + ", identity=" + identity + ", refId=" + refId + ", attribute=" + conflictAttrName
				+ ", value=" + conflictValue + ", description=" + conflictDescription + ", contextType=" + contextType + ", context="
				+ context + ", resolution=" + resolution + "]";
	}
}
