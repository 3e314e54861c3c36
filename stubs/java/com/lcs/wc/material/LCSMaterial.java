// Stand-in for the companion apparel product's material: a flex-typed stored object whose master holds its name (its identity); an iteration of it, checked out and in as a workable.
package com.lcs.wc.material;

import com.lcs.wc.flextype.FlexTypedItem;

import wt.vc.IterationInfo;
import wt.vc.wip.CheckoutInfo;
import wt.vc.wip.Workable;

public class LCSMaterial extends FlexTypedItem implements Workable {
	private static final long serialVersionUID = 1L;
	private LCSMaterialMaster master;
	private IterationInfo iterationInfo = new IterationInfo();
	private CheckoutInfo checkoutInfo = new CheckoutInfo();

	public LCSMaterialMaster getMaster() {
		return master;
	}

	public void setMaster(LCSMaterialMaster master) {
		this.master = master;
	}

	@Override
	public String getIdentity() {
		return master == null ? null : master.getName();
	}

	@Override
	public IterationInfo getIterationInfo() {
		return iterationInfo;
	}

	@Override
	public boolean isLatestIteration() {
		return iterationInfo.isLatest();
	}

	@Override
	public CheckoutInfo getCheckoutInfo() {
		return checkoutInfo;
	}

	@Override
	public void setCheckoutInfo(CheckoutInfo checkoutInfo) {
		this.checkoutInfo = checkoutInfo;
	}
}
