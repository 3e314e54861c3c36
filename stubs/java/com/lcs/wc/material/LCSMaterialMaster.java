// Stand-in for the companion apparel product's material master: the name (and number) shared by a material's versions.
package com.lcs.wc.material;

import wt.fc.Item;
import wt.vc.Mastered;

public class LCSMaterialMaster extends Item implements Mastered {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final String number;

	/** For reading a master from its stream form (a stored master sent over RMI). */
	public LCSMaterialMaster() {
		this(null, null);
	}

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
