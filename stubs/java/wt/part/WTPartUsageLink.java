// Stand-in for the platform's part usage link: a part iteration (role A, usedBy) uses a part
// master (role B, uses).
package wt.part;

import wt.fc.ObjectToObjectLink;
import wt.generic.GenericizableUsageLink;
import wt.util.WTException;

public class WTPartUsageLink extends ObjectToObjectLink implements GenericizableUsageLink {
	private static final long serialVersionUID = 1L;

	public static WTPartUsageLink newWTPartUsageLink(WTPart usedBy, WTPartMaster uses) throws WTException {
		WTPartUsageLink link = new WTPartUsageLink();
		link.initialize(usedBy, uses);
		return link;
	}

	public WTPart getUsedBy() {
		return (WTPart) getRoleAObject();
	}

	public WTPartMaster getUses() {
		return (WTPartMaster) getRoleBObject();
	}
}
