// Stand-in for the companion apparel product's result row: values by column name.
package com.lcs.wc.db;

import java.util.Hashtable;

public class FlexObject extends Hashtable<String, Object> {
	private static final long serialVersionUID = 1L;

	public String getString(String key) {
		Object value = get(key);
		return value == null ? "" : value.toString();
	}
}
