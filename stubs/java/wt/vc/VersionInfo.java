// Stand-in for the platform's version info of a versioned object: its version identifier (a new
// object is at the first revision, A).
package wt.vc;

import java.io.Serializable;

public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private VersionIdentifier identifier = new VersionIdentifier("A");

	public VersionIdentifier getIdentifier() {
		return identifier;
	}

	public void setIdentifier(VersionIdentifier identifier) {
		this.identifier = identifier;
	}
}
