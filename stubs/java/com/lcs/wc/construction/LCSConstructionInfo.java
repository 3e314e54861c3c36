// Stand-in for the companion apparel product's LCSConstructionInfo: a flex-typed stored object of a kind (TEMPLATE, INSTANCE, ...).
package com.lcs.wc.construction;

import com.lcs.wc.flextype.FlexTypedItem;

public class LCSConstructionInfo extends FlexTypedItem {
	private static final long serialVersionUID = 1L;
	private String kind;

	public String getConstructionType() {
		return kind;
	}

	public void setConstructionType(String kind) {
		this.kind = kind;
	}
}
