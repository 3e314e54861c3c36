package wt.fv.master;

import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.preference.PreferenceHelper;
import wt.session.SessionHelper;
import wt.util.WTException;

/**
 * The content cache site preference: the site a user prefers to download content from, and the
 * master site it falls back to.
 */
public class PreferencesModel {
	static final String CONTENT_CACHE_SITE = "/wt/content/contentCacheSite";

	/** The name of the master site: this site when it is the master. */
	public static String getMasterSiteName() throws WTException {
		Site local = InterSvrComHelper.service.getLocalSite();
		return (local != null && local.isMaster()) ? local.getName() : null;
	}

	/** The name of the site the session user prefers; the master site when none is set. */
	public static String getCurrentPreferredSiteName() throws WTException {
		Object value = PreferenceHelper.service.getValue(CONTENT_CACHE_SITE, null);
		return value == null ? getMasterSiteName() : value.toString();
	}

	/** The site the session user prefers; null when the name names no site. */
	public static Site getCurrentPreferredSite() throws WTException {
		String name = getCurrentPreferredSiteName();
		return name == null ? null : InterSvrComHelper.service.getSiteByName(SessionHelper.manager.getPrincipal() instanceof wt.org.WTUser ? (wt.org.WTUser) SessionHelper.manager.getPrincipal() : null, name);
	}
}
