// Stand-in for the companion apparel product's flex type attribute: its key and display name; the display value is the object's value under the key.
package com.lcs.wc.flextype;

import wt.util.WTException;

public class FlexTypeAttribute implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private final String attKey;
	private final String attDisplay;

	public FlexTypeAttribute(String attKey, String attDisplay) {
		this.attKey = attKey;
		this.attDisplay = attDisplay;
	}

	public String getAttKey() {
		return attKey;
	}

	public String getAttDisplay(boolean localized) {
		return attDisplay;
	}

	public String getDisplayValue(FlexTyped object) throws WTException {
		Object value = object.getValue(attKey);
		return value == null ? "" : value.toString();
	}
}
