// Stand-in for the companion apparel product's SeasonGroup (a flex-typed stored object).
package com.lcs.wc.season;


public class SeasonGroup extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
