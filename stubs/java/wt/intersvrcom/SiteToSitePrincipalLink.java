// Stand-in for the platform's link of a site (role A) to the principal (role B) its requests act as.
package wt.intersvrcom;

import wt.fc.ObjectToObjectLink;
import wt.org.WTPrincipal;
import wt.util.WTException;

public class SiteToSitePrincipalLink extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;
	public static final String SITE_ROLE = "site";
	public static final String PRINCIPAL_ROLE = "principal";

	public static SiteToSitePrincipalLink newSiteToSitePrincipalLink(Site site, WTPrincipal principal) throws WTException {
		SiteToSitePrincipalLink link = new SiteToSitePrincipalLink();
		link.initialize(site, principal);
		return link;
	}

	public Site getSite() {
		return (Site) getRoleAObject();
	}

	public WTPrincipal getPrincipal() {
		return (WTPrincipal) getRoleBObject();
	}
}
