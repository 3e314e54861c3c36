// Stand-in for the platform's federation infrastructure logging: the actions performed, per class and category.
package wt.ixb.logging;

public class FedInfraLogHelper {
	public static IxLoggingIfc getLogger(Class c) {
		return new IxLog4jLogger(c.getName());
	}
}
