// Stand-in for the platform's uses occurrence: one placement of a usage link (its link reference)
// within a context (the using part).
package wt.occurrence;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public class UsesOccurrence extends WTObject {
	private static final long serialVersionUID = 1L;

	private ObjectReference linkReference;
	private ObjectReference contextReference;

	public ObjectReference getLinkReference() {
		return linkReference;
	}

	public void setLinkReference(ObjectReference linkReference) {
		this.linkReference = linkReference;
	}

	public ObjectReference getContextReference() {
		return contextReference;
	}

	public void setContextReference(ObjectReference contextReference) {
		this.contextReference = contextReference;
	}

	public wt.fc.Persistable getLink() {
		return linkReference == null ? null : linkReference.getObject();
	}
}
