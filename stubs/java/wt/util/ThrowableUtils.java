// Stand-in for the platform's throwable helpers.
package wt.util;

import java.lang.reflect.InvocationTargetException;

/**
 * Walks cause and reflective target links to the deepest throwable; only a VirtualMachineError
 * found there is rethrown.
 */
public class ThrowableUtils {
	public static Throwable getRootCause(Throwable t) {
		Throwable c = t;
		while (c != null) {
			Throwable next = c instanceof InvocationTargetException ? ((InvocationTargetException) c).getTargetException() : c.getCause();
			if (next == null || next == c) {
				return c;
			}
			c = next;
		}
		return t;
	}

	public static Throwable unwrapAndRethrowVirtualMachineErrors(Throwable t) {
		Throwable root = getRootCause(t);
		if (root instanceof VirtualMachineError) {
			throw (VirtualMachineError) root;
		}
		return t;
	}
}
