// Stand-in for the companion apparel product's LCSSampleRequest (a flex-typed stored object).
package com.lcs.wc.sample;


public class LCSSampleRequest extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
