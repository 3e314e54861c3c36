// Stand-in for the companion apparel product's season-product link: links a product (or SKU) to a season by effectivity; older effectivities keep lower sequence numbers.
package com.lcs.wc.season;

import com.lcs.wc.flextype.FlexTypedItem;

public class LCSSeasonProductLink extends FlexTypedItem {
	private static final long serialVersionUID = 1L;
	private String productId;
	private String seasonId;
	private int effectSequence;
	private boolean seasonRemoved;
	private boolean effectLatest = true;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getSeasonId() {
		return seasonId;
	}

	public void setSeasonId(String seasonId) {
		this.seasonId = seasonId;
	}

	public int getEffectSequence() {
		return effectSequence;
	}

	public void setEffectSequence(int effectSequence) {
		this.effectSequence = effectSequence;
	}

	public boolean isSeasonRemoved() {
		return seasonRemoved;
	}

	public void setSeasonRemoved(boolean seasonRemoved) {
		this.seasonRemoved = seasonRemoved;
	}

	public boolean isEffectLatest() {
		return effectLatest;
	}

	public void setEffectLatest(boolean effectLatest) {
		this.effectLatest = effectLatest;
	}
}
