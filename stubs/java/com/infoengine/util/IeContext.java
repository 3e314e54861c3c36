// Stand-in for the maker's integration engine request context of the current thread.
package com.infoengine.util;

public class IeContext {
	private static final ThreadLocal<IeContext> current = new ThreadLocal<>();
	private volatile boolean requiresConnectionAffinity;

	/** The context of the current thread, or null. */
	public static IeContext getContext() {
		return current.get();
	}

	public static void setContext(IeContext context) {
		current.set(context);
	}

	public boolean isRequiresConnectionAffinity() {
		return requiresConnectionAffinity;
	}

	public void setRequiresConnectionAffinity(boolean affinity) {
		requiresConnectionAffinity = affinity;
	}
}
