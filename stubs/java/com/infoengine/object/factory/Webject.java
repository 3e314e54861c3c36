// Stand-in for the maker's integration engine webject: a named command with named parameters.
package com.infoengine.object.factory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Webject implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final Map<String, List<String>> params = new LinkedHashMap<>();

	public Webject(String name) {
		this.name = name != null ? name : "";
	}

	public String getName() {
		return name;
	}

	public void addParam(String param, String value) {
		params.computeIfAbsent(param, k -> new ArrayList<>()).add(value);
	}

	/** The first value of the parameter, or "" when it has none. */
	public String paramValue(String param) {
		List<String> v = params.get(param);
		return v == null || v.isEmpty() ? "" : v.get(0);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("webject " + name);
		params.forEach((k, v) -> v.forEach(value -> sb.append('\n').append(k).append('=').append(value)));
		return sb.toString();
	}
}
