// Stand-in for the platform's ad hoc access key: which part of the system granted an ad hoc permission.
package wt.access;

import java.io.Serializable;

public final class AdHocAccessKey implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final AdHocAccessKey WNC_ACCESS_CONTROL = new AdHocAccessKey("WNC_ACCESS_CONTROL");
	public static final AdHocAccessKey WNC_SHARING = new AdHocAccessKey("WNC_SHARING");
	public static final AdHocAccessKey WNC_TEAM = new AdHocAccessKey("WNC_TEAM");
	public static final AdHocAccessKey WNC_LIFECYCLE = new AdHocAccessKey("WNC_LIFECYCLE");
	public static final AdHocAccessKey WNC_WORKFLOW = new AdHocAccessKey("WNC_WORKFLOW");

	private final String key;

	private AdHocAccessKey(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return key;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AdHocAccessKey && key.equals(((AdHocAccessKey) o).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}
}
