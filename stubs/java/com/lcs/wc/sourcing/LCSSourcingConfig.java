// Stand-in for the companion apparel product's LCSSourcingConfig (a flex-typed stored object).
package com.lcs.wc.sourcing;


public class LCSSourcingConfig extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
