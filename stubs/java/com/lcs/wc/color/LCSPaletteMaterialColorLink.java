// Stand-in for the companion apparel product's LCSPaletteMaterialColorLink (a flex-typed stored object).
package com.lcs.wc.color;


public class LCSPaletteMaterialColorLink extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
