// Stand-in for the platform's main import/export log: per class, with sub-loggers by category (Conflict, ...).
package wt.ixb.logging;

public class MainLogHelper {
	public static IxLoggingIfc getLogger(Class c) {
		return new IxLog4jLogger(c.getName());
	}
}
