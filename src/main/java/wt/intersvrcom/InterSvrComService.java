package wt.intersvrcom;

import java.util.Enumeration;

import wt.fc.ObjectReference;
import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.util.WTException;

/**
 * The sites of the installation: the site of this server, the master and the replica sites, each
 * a stored Site with its security and principal.
 */
@wt.method.RemoteInterface
public interface InterSvrComService {
	/** The site of this server; made from the settings at the first start. */
	Site getLocalSite() throws WTException;

	/** The site with this URL (or, failing that, this name); null if there is none. */
	Site getSite(String urlOrName) throws WTException;

	/** The site of this name; null if there is none. */
	Site getSiteByName(WTUser user, String name) throws WTException;

	Enumeration<Site> getAllSites() throws WTException;

	/** The principal the site acts as; null if it has none. */
	WTPrincipal getSitePrincipal(Site site) throws WTException;

	SiteSecurity getSiteSecurity(ObjectReference securityReference) throws WTException;
}
