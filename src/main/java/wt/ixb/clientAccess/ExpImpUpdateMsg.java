package wt.ixb.clientAccess;

import wt.method.MethodFeedback;

/**
 * A progress message sent back to the client window with the given GUI id while an export or
 * import runs.
 */
public class ExpImpUpdateMsg implements MethodFeedback {

	private static final long serialVersionUID = 1L;

	private final String message;

	private final String guiId;

	public ExpImpUpdateMsg(String message, String guiId) {
		this.message = message;
		this.guiId = guiId;
	}

	public String getMessage() {
		return message;
	}

	public String getGuiId() {
		return guiId;
	}

	/** On the client: the message goes to the client's output. */
	public void execute() {
		System.out.println(message);
	}

	@Override
	public String toString() {
		return guiId + ": " + message;
	}
}
