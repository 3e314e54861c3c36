// Stand-in for the companion apparel product's LCSMaterialSupplier: a flex-typed stored object, possibly a placeholder.
package com.lcs.wc.material;

import com.lcs.wc.flextype.FlexTypedItem;

public class LCSMaterialSupplier extends FlexTypedItem {
	private static final long serialVersionUID = 1L;
	private boolean placeholder;

	public boolean isPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(boolean placeholder) {
		this.placeholder = placeholder;
	}
}
