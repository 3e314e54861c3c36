// Stand-in for the platform's RMI class loader switch: the JVM's default RMI class loader
// provider is used; this records that the switch was asked for.
package wt.boot;

public class WTRMIClassLoaderSPIUtil {
	private static volatile boolean requested;

	public static void useWTRMIClassLoaderSPI() {
		requested = true;
	}

	public static boolean isRequested() {
		return requested;
	}
}
