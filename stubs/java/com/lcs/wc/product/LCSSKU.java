// Stand-in for the companion apparel product's SKU (a colourway of a product): versioned like the product, possibly a placeholder.
package com.lcs.wc.product;

import com.lcs.wc.flextype.FlexTypedItem;

import wt.vc.VersionIdentifier;

public class LCSSKU extends FlexTypedItem {
	private static final long serialVersionUID = 1L;
	private VersionIdentifier versionIdentifier = new VersionIdentifier("A");
	private boolean placeholder;

	public VersionIdentifier getVersionIdentifier() {
		return versionIdentifier;
	}

	public void setVersionIdentifier(VersionIdentifier versionIdentifier) {
		this.versionIdentifier = versionIdentifier;
	}

	public boolean isPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(boolean placeholder) {
		this.placeholder = placeholder;
	}
}
