// Stand-in for the companion apparel product's PlanLineItem (a flex-typed stored object).
package com.lcs.wc.planning;


public class PlanLineItem extends com.lcs.wc.flextype.FlexTypedItem {
	private static final long serialVersionUID = 1L;
}
