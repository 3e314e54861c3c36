// Stand-in for the companion apparel product's LCSSupplier: a flex-typed stored object, possibly a placeholder.
package com.lcs.wc.supplier;

import com.lcs.wc.flextype.FlexTypedItem;

public class LCSSupplier extends FlexTypedItem {
	private static final long serialVersionUID = 1L;
	private boolean placeholder;

	public boolean isPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(boolean placeholder) {
		this.placeholder = placeholder;
	}
}
