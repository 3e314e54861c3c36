// Stand-in for the federation action framework's response: the locatable objects an action failed on, with the
// failure code and message.
package wt.fedInfra;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FederationActionResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The packages of objects an action failed on. */
	public static class Failure implements Serializable {
		private static final long serialVersionUID = 1L;

		public final String action;
		public final List packages;
		public final int code;
		public final String message;

		Failure(String action, List packages, int code, String message) {
			this.action = action;
			this.packages = packages;
			this.code = code;
			this.message = message;
		}
	}

	private final List<Failure> failures = new ArrayList<>();

	public void addFailedLocatableObjects(String action, List packages, int code, String message) {
		failures.add(new Failure(action, packages, code, message));
	}

	public List<Failure> getFailures() {
		return failures;
	}
}
