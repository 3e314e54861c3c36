// Stand-in for the platform's iteration identifier: the iteration's number in its branch.
package wt.vc;

import java.io.Serializable;

public class IterationIdentifier implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String value;

	public IterationIdentifier(String value) {
		this.value = value;
	}

	public static IterationIdentifier newIterationIdentifier(String value) {
		return new IterationIdentifier(value);
	}

	/** The identifier of a first iteration. */
	public static IterationIdentifier newIterationIdentifier() {
		return new IterationIdentifier("1");
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
