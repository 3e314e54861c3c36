// Stand-in for the companion apparel product's resource constants: the empty message argument list.
package com.lcs.wc.util;

public class RB {
	public static final Object[] objA = new Object[0];
}
