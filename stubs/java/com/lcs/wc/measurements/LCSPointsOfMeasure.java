// Stand-in for the companion apparel product's LCSPointsOfMeasure (a flex-typed stored object).
package com.lcs.wc.measurements;


public class LCSPointsOfMeasure extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
