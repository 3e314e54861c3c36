// Stand-in for the companion apparel product's TestSpecification (a flex-typed stored object).
package com.lcs.wc.testing;


public class TestSpecification extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
