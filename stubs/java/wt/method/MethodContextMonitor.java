// Stand-in for the platform's method context monitor.
package wt.method;

public interface MethodContextMonitor {
	void logContextError(MethodContext context);

	/** Drops the captured set of contexts with the given id. */
	void releaseCapturedContextSet(long id);
}
