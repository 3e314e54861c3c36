// Stand-in for the companion apparel product's LCSMeasurements: a flex-typed stored object of a kind (TEMPLATE, INSTANCE, ...).
package com.lcs.wc.measurements;

import com.lcs.wc.flextype.FlexTypedItem;

public class LCSMeasurements extends FlexTypedItem {
	private static final long serialVersionUID = 1L;
	private String kind;

	public String getMeasurementsType() {
		return kind;
	}

	public void setMeasurementsType(String kind) {
		this.kind = kind;
	}
}
