// Stand-in for the platform's config spec verification result: whether a config spec still applies, and why not.
package wt.vc.config;

import java.io.Serializable;

public class ConfigSpecVerificationResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private final boolean valid;
	private final String message;

	public ConfigSpecVerificationResult(boolean valid, String message) {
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
