// Stand-in for the platform's method context monitor.
package wt.method;

public interface MethodContextMonitor {
	void logContextError(MethodContext context);
}
