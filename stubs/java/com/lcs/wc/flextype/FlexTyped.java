// Stand-in for the companion apparel product's flex-typed object: an object of a flex type whose attribute values are kept by key.
package com.lcs.wc.flextype;

import wt.util.WTException;

public interface FlexTyped {
	FlexType getFlexType();

	Object getValue(String key) throws WTException;

	void setValue(String key, Object value) throws WTException;
}
