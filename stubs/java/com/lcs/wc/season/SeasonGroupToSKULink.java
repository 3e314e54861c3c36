// Stand-in for the companion apparel product's SeasonGroupToSKULink (a flex-typed stored object).
package com.lcs.wc.season;


public class SeasonGroupToSKULink extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
