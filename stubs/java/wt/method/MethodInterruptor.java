// Stand-in for the platform's remote interrupt of a running server method.
package wt.method;

public class MethodInterruptor implements RemoteAccess {
	private static volatile boolean enabled;

	static void init() {
		enabled = true;
	}

	/** Interrupts the thread running the given call; false when no such call runs here. */
	public static boolean interrupt(MethodContextId id) {
		if (!enabled) {
			return false;
		}
		MethodContext c = MethodContext.getContext(id);
		if (c == null || c.getThread() == null) {
			return false;
		}
		c.getThread().interrupt();
		return true;
	}
}
