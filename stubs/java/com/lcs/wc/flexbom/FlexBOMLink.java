// Stand-in for the companion apparel product's FlexBOMLink (a flex-typed stored object).
package com.lcs.wc.flexbom;


public class FlexBOMLink extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
