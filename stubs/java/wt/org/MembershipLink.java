// Stand-in for the platform's group membership link: role A the group, role B the member.
package wt.org;

import wt.fc.ObjectToObjectLink;
import wt.util.WTException;

public class MembershipLink extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;
	public static final String GROUP_ROLE = "group";
	public static final String MEMBER_ROLE = "member";

	public static MembershipLink newMembershipLink(WTGroup group, WTPrincipal member) throws WTException {
		MembershipLink link = new MembershipLink();
		link.initialize(group, member);
		return link;
	}

	public WTGroup getGroup() {
		return (WTGroup) getRoleAObject();
	}

	public WTPrincipal getMember() {
		return (WTPrincipal) getRoleBObject();
	}
}
