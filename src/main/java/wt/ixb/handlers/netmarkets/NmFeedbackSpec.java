package wt.ixb.handlers.netmarkets;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the feedback messages sent while a request runs, in the order they came.
 */
public class NmFeedbackSpec {
	private final List<String> messages = new ArrayList<String>();

	public synchronized void addMessage(String message) {
		messages.add(message);
	}

	public synchronized List<String> getMessages() {
		return new ArrayList<String>(messages);
	}
}
