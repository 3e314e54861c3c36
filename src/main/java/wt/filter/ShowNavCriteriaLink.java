package wt.filter;

import wt.fc.ObjectToObjectLink;
import wt.org.WTUser;
import wt.util.WTException;

/** A user (role A) shows a navigation criteria (role B) in the lists of criteria to pick from. */
public class ShowNavCriteriaLink extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;

	public static ShowNavCriteriaLink newShowNavCriteriaLink(WTUser user, NavigationCriteria navCriteria) throws WTException {
		ShowNavCriteriaLink link = new ShowNavCriteriaLink();
		link.initialize(user, navCriteria);
		return link;
	}

	public WTUser getUser() {
		return (WTUser) getRoleAObject();
	}

	public NavigationCriteria getNavCriteria() {
		return (NavigationCriteria) getRoleBObject();
	}
}
