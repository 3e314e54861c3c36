// Stand-in for the companion apparel product's material master: the name (and number) shared by a material's versions.
package com.lcs.wc.material;

import wt.fc.Item;
import wt.vc.Mastered;

public class LCSMaterialMaster extends Item implements Mastered {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final String number;

	public LCSMaterialMaster(String name, String number) {
		this.name = name;
		this.number = number;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getNumber() {
		return number;
	}
}
