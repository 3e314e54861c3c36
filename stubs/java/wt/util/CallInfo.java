// Stand-in for the platform's per-thread stack of calls in progress.
package wt.util;

import java.util.ArrayDeque;
import java.util.Deque;

public class CallInfo {
	private static final ThreadLocal<Deque<CallInfo>> stack = ThreadLocal.withInitial(ArrayDeque::new);
	public final String type;
	public final long startNanos;
	public final Object callerIdentifier;
	public final String description;

	private CallInfo(String type, long startNanos, Object callerIdentifier, String description) {
		this.type = type;
		this.startNanos = startNanos;
		this.callerIdentifier = callerIdentifier;
		this.description = description;
	}

	public static CallInfo push(String type, long startNanos, Object callerIdentifier, String description) {
		CallInfo ci = new CallInfo(type, startNanos, callerIdentifier, description);
		stack.get().push(ci);
		return ci;
	}

	/** The innermost call in progress on this thread, or null. */
	public static CallInfo get() {
		return stack.get().peek();
	}

	public void pop() {
		stack.get().remove(this);
	}
}
