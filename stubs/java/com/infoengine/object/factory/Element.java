// Stand-in for the maker's integration engine element: a row of named attribute values.
package com.infoengine.object.factory;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class Element implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Att> atts = new LinkedHashMap<>();
	private final Map<String, Object> meta = new LinkedHashMap<>();
	private String name;
	private String ufid;

	public Element() {
	}

	public Element(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Adds the attribute (replacing one of the same name); its value is the element's value of that name. */
	public void addAtt(Att att) {
		atts.put(att.getName(), att);
		values.put(att.getName(), att.getValue());
	}

	public java.util.Enumeration getAtts() {
		return java.util.Collections.enumeration(new java.util.ArrayList<>(atts.values()));
	}

	public void addMeta(String key, Object value) {
		meta.put(key, value);
	}

	public Object getMetaValue(String key) {
		return meta.get(key);
	}

	public String getUfid() {
		return ufid;
	}

	public void setUfid(String ufid) {
		this.ufid = ufid;
	}

	private final Map<String, java.util.Vector<Object>> allValues = new LinkedHashMap<>();

	/** Adds a value of a multi-valued attribute; the first value is the one getValue gives. */
	public void addValue(String name, Object value) {
		values.putIfAbsent(name, value);
		allValues.computeIfAbsent(name, k -> new java.util.Vector<>()).add(value);
	}

	/** All values of the attribute (its name matched ignoring case when asked); null when it has none. */
	public java.util.Vector getValues(String name, boolean ignoreCase) {
		for (Map.Entry<String, java.util.Vector<Object>> e : allValues.entrySet()) {
			if (ignoreCase ? e.getKey().equalsIgnoreCase(name) : e.getKey().equals(name)) {
				return new java.util.Vector<>(e.getValue());
			}
		}
		Object v = values.get(name);
		return v == null ? null : new java.util.Vector<>(java.util.List.of(v));
	}

	public Object getValue(String name) {
		Att att = atts.get(name);
		return att != null ? att.getValue() : values.get(name);
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
