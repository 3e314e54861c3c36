// Stand-in for the companion apparel product's LCSProductCostSheet (a flex-typed stored object).
package com.lcs.wc.sourcing;


public class LCSProductCostSheet extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
