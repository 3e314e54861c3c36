// Stand-in for the companion apparel product's LCSSample (a flex-typed stored object).
package com.lcs.wc.sample;


public class LCSSample extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
