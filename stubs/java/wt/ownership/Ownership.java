// Stand-in for the platform's ownership cookie: the reference to an ownable's owner.
package wt.ownership;

import java.io.Serializable;

import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.util.WTException;

public class Ownership implements Serializable {
	private static final long serialVersionUID = 1L;

	private WTPrincipalReference owner;

	public static Ownership newOwnership(WTPrincipal principal) throws WTException {
		Ownership ownership = new Ownership();
		ownership.owner = principal == null ? null : WTPrincipalReference.newWTPrincipalReference(principal);
		return ownership;
	}

	public WTPrincipalReference getOwner() {
		return owner;
	}

	public void setOwner(WTPrincipalReference owner) {
		this.owner = owner;
	}
}
