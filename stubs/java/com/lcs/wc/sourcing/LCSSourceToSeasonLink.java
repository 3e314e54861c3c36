// Stand-in for the companion apparel product's LCSSourceToSeasonLink (a flex-typed stored object).
package com.lcs.wc.sourcing;


public class LCSSourceToSeasonLink extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
