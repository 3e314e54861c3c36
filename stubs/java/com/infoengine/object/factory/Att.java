// Stand-in for the maker's integration engine attribute: a named value of an element.
package com.infoengine.object.factory;

import java.io.Serializable;

public class Att implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private Object value;

	public Att(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
