// Stand-in for the query model's negated multi-valued argument: wraps the argument it negates.
package com.ptc.core.query.common;

public class MultivaluedAllNegatedArgument implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private final Object actualArgument;

	public MultivaluedAllNegatedArgument(Object actualArgument) {
		this.actualArgument = actualArgument;
	}

	public Object getActualArgument() {
		return actualArgument;
	}
}
