// Stand-in for the platform's status feedback: a message a server method sends to its client, shown there.
package wt.feedback;

import wt.method.MethodFeedback;

public class StatusFeedback implements MethodFeedback {
	private static final long serialVersionUID = 1L;

	private final String message;

	public StatusFeedback(String message) {
		this.message = message;
	}

	@Override
	public void execute() {
		System.out.println(message);
	}
}
