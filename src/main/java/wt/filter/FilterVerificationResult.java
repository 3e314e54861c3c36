package wt.filter;

import java.io.Serializable;

/** Whether a filter still applies to its criteria, and why not. */
public class FilterVerificationResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private final boolean valid;
	private final String message;

	public FilterVerificationResult(boolean valid, String message) {
		this.valid = valid;
		this.message = message;
	}

	public boolean isValid() {
		return valid;
	}

	public String getMessage() {
		return message;
	}
}
