package wt.intersvrcom;

import wt.util.WTException;

/**
 * Signs a URL sent to another site and verifies the signature of a URL received from one.
 */
public interface Authenticator {
	/** The URL with its signature, the signing site and the authentication code appended. */
	String sign(String url, Site destSite, SiteSecurity secAttr) throws WTException;

	/** Whether the signature belongs to the URL, checked with the key known for the site. */
	boolean verify(String url, String signature, String siteID) throws WTException;
}
