// Stand-in for the type model's discrete value set of a constraint: the listed values.
package com.ptc.core.meta.common;

import java.io.Serializable;

public class DiscreteSet implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Object[] elements;

	public DiscreteSet(Object[] elements) {
		this.elements = elements.clone();
	}

	public Object[] getElements() {
		return elements.clone();
	}
}
