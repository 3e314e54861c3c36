// Stand-in for the platform's method context monitor.
package wt.method;

public interface MethodContextMonitor {
	String[][] OBJECT_NAME_POSTFIX = { { "wt.subsystem", "Monitors" }, { "wt.monitorType", "MethodContexts" } };

	void logContextError(MethodContext context);

	/** Drops the captured set of contexts with the given id. */
	void releaseCapturedContextSet(long id);
}
