// Stand-in for the platform's queued-method argument: a parameter type and its value.
package wt.queue;

import java.io.Serializable;

public class MethodArgument implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Class argType;
	private final Object argValue;

	public MethodArgument(Class argType, Object argValue) {
		this.argType = argType;
		this.argValue = argValue;
	}

	public Class getArgType() {
		return argType;
	}

	public Object getArgValue() {
		return argValue;
	}
}
