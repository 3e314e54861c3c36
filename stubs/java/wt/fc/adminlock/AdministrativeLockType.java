// Stand-in for the platform's administrative lock types (the reason an object is locked by administration).
package wt.fc.adminlock;

import java.io.Serializable;

public final class AdministrativeLockType implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Objects received in a product design package, owned by another repository. */
	public static final AdministrativeLockType PRODUCT_DESIGN_PACKAGE = new AdministrativeLockType("PRODUCT_DESIGN_PACKAGE");

	private final String key;

	private AdministrativeLockType(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return key;
	}

	private Object readResolve() {
		return PRODUCT_DESIGN_PACKAGE.key.equals(key) ? PRODUCT_DESIGN_PACKAGE : this;
	}
}
