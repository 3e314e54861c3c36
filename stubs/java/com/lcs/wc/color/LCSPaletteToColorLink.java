// Stand-in for the companion apparel product's LCSPaletteToColorLink (a flex-typed stored object).
package com.lcs.wc.color;


public class LCSPaletteToColorLink extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
