// Stand-in for the platform's floating baseline member: the link from a baseline (role A) to a
// version of an object, whatever its latest iteration is.
package wt.vc.baseline;

import wt.fc.ObjectReference;
import wt.fc.ObjectToObjectLink;
import wt.util.WTException;
import wt.vc.VersionReference;

public class FloatingBaselineMember extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;

	private VersionReference memberVersion;

	public static FloatingBaselineMember newFloatingBaselineMember(Baseline baseline, Baselineable member) throws WTException {
		FloatingBaselineMember link = new FloatingBaselineMember();
		link.setRoleAObjectRef(ObjectReference.newObjectReference(baseline));
		link.memberVersion = VersionReference.newVersionReference(member);
		return link;
	}

	public VersionReference getMemberVersion() {
		return memberVersion;
	}
}
