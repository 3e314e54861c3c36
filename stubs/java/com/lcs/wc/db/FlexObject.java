// Stand-in for the companion apparel product's result row: values by column name, names without regard to case ("ufid" is read as "UFID").
package com.lcs.wc.db;

import java.util.Hashtable;

public class FlexObject extends Hashtable<String, Object> {
	private static final long serialVersionUID = 1L;

	@Override
	public synchronized Object put(String key, Object value) {
		return super.put(key.toUpperCase(), value);
	}

	@Override
	public synchronized Object get(Object key) {
		return super.get(key instanceof String ? ((String) key).toUpperCase() : key);
	}

	public String getString(String key) {
		Object value = get(key);
		return value == null ? "" : value.toString();
	}
}
