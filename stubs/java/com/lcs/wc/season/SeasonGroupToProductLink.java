// Stand-in for the companion apparel product's SeasonGroupToProductLink (a flex-typed stored object).
package com.lcs.wc.season;


public class SeasonGroupToProductLink extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
