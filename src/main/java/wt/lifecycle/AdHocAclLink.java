package wt.lifecycle;

import wt.access.AdHocAclSpec;
import wt.fc.ObjectToObjectLink;
import wt.util.WTException;

/**
 * Links a phase template (role A) to an ad hoc access control spec (role B, "aclSpec") that the
 * phase grants.
 */
public class AdHocAclLink extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;

	public static AdHocAclLink newAdHocAclLink(PhaseTemplate phaseTemplate, AdHocAclSpec aclSpec) throws WTException {
		AdHocAclLink link = new AdHocAclLink();
		link.initialize(phaseTemplate, aclSpec);
		return link;
	}

	public AdHocAclSpec getAclSpec() {
		return (AdHocAclSpec) getRoleBObject();
	}
}
