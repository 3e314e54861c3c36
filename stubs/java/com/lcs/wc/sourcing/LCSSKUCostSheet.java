// Stand-in for the companion apparel product's LCSSKUCostSheet (a flex-typed stored object).
package com.lcs.wc.sourcing;


public class LCSSKUCostSheet extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
