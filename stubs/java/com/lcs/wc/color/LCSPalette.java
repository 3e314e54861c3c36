// Stand-in for the companion apparel product's LCSPalette (a flex-typed stored object).
package com.lcs.wc.color;


public class LCSPalette extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
