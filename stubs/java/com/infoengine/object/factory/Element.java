// Stand-in for the maker's integration engine element: a row of named attribute values.
package com.infoengine.object.factory;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class Element implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public Object getValue(String name) {
		return values.get(name);
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
