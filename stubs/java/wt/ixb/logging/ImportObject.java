// Stand-in for the platform's loggable imported object: its id in the import and its display identity.
package wt.ixb.logging;

public class ImportObject {
	private String id;
	private String identity;

	public void setId(String id) {
		this.id = id;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	@Override
	public String toString() {
		return "ImportObject[" + id + ", " + identity + "]";
	}
}
