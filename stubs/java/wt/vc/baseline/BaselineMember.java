// Stand-in for the platform's baseline membership link: a baseline (role A) holds an iteration (role B).
package wt.vc.baseline;

import wt.fc.ObjectToObjectLink;
import wt.util.WTException;

public class BaselineMember extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;

	public static BaselineMember newBaselineMember(Baseline baseline, Baselineable item) throws WTException {
		BaselineMember member = new BaselineMember();
		member.initialize(baseline, item);
		return member;
	}
}
