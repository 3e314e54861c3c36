// Stand-in for the platform's helper for objects read in an older stream form: such an object is
// noted so that it is written back in the current form when next stored.
package wt.fc;

public class EvolvableHelper {
	private static final ThreadLocal<Integer> REQUESTS = ThreadLocal.withInitial(() -> 0);

	public static void requestRewriteOfEvolvedBlobbedObject() {
		REQUESTS.set(REQUESTS.get() + 1);
	}

	/** How many objects read on this thread asked to be rewritten. */
	public static int getRewriteRequestCount() {
		return REQUESTS.get();
	}
}
