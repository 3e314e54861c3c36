// Stand-in for the platform's version identifier: the version (revision) label.
package wt.vc;

import java.io.Serializable;

public class VersionIdentifier implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String value;

	public VersionIdentifier(String value) {
		this.value = value;
	}

	public String getVersionId() {
		return value;
	}

	public String getValue() {
		return value;
	}
}
