// Stand-in for the companion apparel product's LCSPaletteMaterialLink (a flex-typed stored object).
package com.lcs.wc.color;


public class LCSPaletteMaterialLink extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
