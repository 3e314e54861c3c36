// Stand-in for the companion apparel product's material: a flex-typed stored object whose master holds its name.
package com.lcs.wc.material;

import com.lcs.wc.flextype.FlexTypedItem;

public class LCSMaterial extends FlexTypedItem {
	private static final long serialVersionUID = 1L;
	private LCSMaterialMaster master;

	public LCSMaterialMaster getMaster() {
		return master;
	}

	public void setMaster(LCSMaterialMaster master) {
		this.master = master;
	}
}
