// Stand-in for the platform's wrapper of a server method's exception on the wire.
package wt.method;

import java.lang.reflect.InvocationTargetException;

public class MethodResultException extends InvocationTargetException {
	private static final long serialVersionUID = 1L;

	public MethodResultException(Throwable target) {
		super(target);
	}
}
