// Stand-in for the platform's supersede link: the superseding master replaces the superseded one
// (role A superseded, role B superseding).
package wt.supersede;

import wt.fc.ObjectToObjectLink;
import wt.util.WTException;
import wt.vc.Mastered;

public class SupersedeLink extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;

	public static final String SUPERSEDED_ROLE = "superseded";
	public static final String SUPERSEDING_ROLE = "superseding";

	public static SupersedeLink newSupersedeLink(Mastered superseded, Mastered superseding) throws WTException {
		SupersedeLink link = new SupersedeLink();
		try {
			link.setRoleAObject(superseded);
			link.setRoleBObject(superseding);
		} catch (wt.util.WTPropertyVetoException e) {
			throw new WTException(e);
		}
		return link;
	}

	public Mastered getSuperseded() {
		return (Mastered) getRoleAObject();
	}

	public Mastered getSuperseding() {
		return (Mastered) getRoleBObject();
	}
}
