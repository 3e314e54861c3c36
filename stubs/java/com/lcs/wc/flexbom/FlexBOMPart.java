// Stand-in for the companion apparel product's FlexBOMPart (a flex-typed stored object).
package com.lcs.wc.flexbom;


public class FlexBOMPart extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
