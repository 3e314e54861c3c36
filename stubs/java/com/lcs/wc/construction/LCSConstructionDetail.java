// Stand-in for the companion apparel product's LCSConstructionDetail (a flex-typed stored object).
package com.lcs.wc.construction;


public class LCSConstructionDetail extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
