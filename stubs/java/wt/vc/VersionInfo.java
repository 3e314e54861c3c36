// Stand-in for the platform's version info of a versioned object: its version identifier (a new
// object is at the first revision, A).
package wt.vc;

import java.io.Serializable;

public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private VersionIdentifier identifier = new VersionIdentifier("A");

	private wt.fc.ObjectReference derivedFrom;

	public VersionIdentifier getIdentifier() {
		return identifier;
	}

	public void setIdentifier(VersionIdentifier identifier) {
		this.identifier = identifier;
	}

	/** The version this one was derived from (a new branch's origin); null when none. */
	public wt.fc.ObjectReference getDerivedFrom() {
		return derivedFrom;
	}

	public void setDerivedFrom(wt.fc.ObjectReference derivedFrom) {
		this.derivedFrom = derivedFrom;
	}
}
