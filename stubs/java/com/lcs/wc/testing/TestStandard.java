// Stand-in for the companion apparel product's TestStandard (a flex-typed stored object).
package com.lcs.wc.testing;


public class TestStandard extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
