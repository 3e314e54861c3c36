// Stand-in for the platform's user message channel of command-line tools: the text goes to the console.
package wt.util;

public final class UserMessage {
	private UserMessage() {
	}

	public static void send(String message) {
		System.out.println(message);
	}
}
