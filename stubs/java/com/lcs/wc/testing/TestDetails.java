// Stand-in for the companion apparel product's TestDetails (a flex-typed stored object).
package com.lcs.wc.testing;


public class TestDetails extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
