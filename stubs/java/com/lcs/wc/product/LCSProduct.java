// Stand-in for the companion apparel product's product: a flex-typed stored object with a version (A first); its identity is its name attribute.
package com.lcs.wc.product;

import com.lcs.wc.flextype.FlexTypedItem;

import wt.vc.VersionIdentifier;

public class LCSProduct extends FlexTypedItem {
	private static final long serialVersionUID = 1L;
	private VersionIdentifier versionIdentifier = new VersionIdentifier("A");

	public VersionIdentifier getVersionIdentifier() {
		return versionIdentifier;
	}

	public void setVersionIdentifier(VersionIdentifier versionIdentifier) {
		this.versionIdentifier = versionIdentifier;
	}

	@Override
	public String getIdentity() {
		Object name = getValue("productName");
		return name == null ? null : name.toString();
	}
}
