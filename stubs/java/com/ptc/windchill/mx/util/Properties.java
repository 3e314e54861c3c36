// Stand-in for the maker's settings reader of its management tools (wmx.jar): java.util.Properties
// whose values resolve $(name) references to other settings or the defaults.
package com.ptc.windchill.mx.util;

public class Properties extends java.util.Properties {
	private static final long serialVersionUID = 1L;

	public Properties(java.util.Properties defaults) {
		super(defaults);
	}

	@Override
	public String getProperty(String key) {
		return resolve(super.getProperty(key), 0);
	}

	private String resolve(String value, int depth) {
		if (value == null || depth > 16) {
			return value;
		}
		int start = value.indexOf("$(");
		int end = start < 0 ? -1 : value.indexOf(')', start);
		if (end < 0) {
			return value;
		}
		String ref = super.getProperty(value.substring(start + 2, end));
		return resolve(value.substring(0, start) + (ref == null ? "" : ref) + value.substring(end + 1), depth + 1);
	}
}
