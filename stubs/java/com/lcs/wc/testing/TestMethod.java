// Stand-in for the companion apparel product's TestMethod (a flex-typed stored object).
package com.lcs.wc.testing;


public class TestMethod extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
