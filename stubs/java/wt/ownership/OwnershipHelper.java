// Stand-in for the platform's ownership helper: reads the owner from the ownable's ownership.
package wt.ownership;

import wt.org.WTPrincipal;

public class OwnershipHelper {
	/** The owning principal, or null when the object has no owner. */
	public static WTPrincipal getOwner(Ownable ownable) {
		Ownership ownership = ownable.getOwnership();
		return ownership == null || ownership.getOwner() == null ? null : ownership.getOwner().getPrincipal();
	}

	/** Makes the principal the owner of the ownable. */
	public static Ownable setOwner(Ownable ownable, WTPrincipal principal) throws wt.util.WTException {
		ownable.setOwnership(Ownership.newOwnership(principal));
		return ownable;
	}
}
