package wt.intersvrcom;

import java.io.IOException;
import java.util.Properties;

import wt.httpgw.HTTPRequest;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Signs the URLs this site sends to other sites and checks the signature of the URLs it receives.
 * The signature, the signing site's URL and the authentication code ("RSA": digital signature
 * with the site's key pair, "HmacMD5": the shared secret) follow the signed URL as query
 * arguments. The code used for signing is wt.intersvrcom.authCode (RSA by default).
 */
public class URLAuthenticator {
	private static Authenticator getAuthenticator(String authCode) {
		return "HmacMD5".equals(authCode) ? new MacAuthenticator() : new DigitalSignatureAuthenticator();
	}

	/**
	 * The URL signed by the site (this server's site when null) with its security (the site's own
	 * when null).
	 */
	public static String sign(String url, SiteSecurity siteSecurity, Site site) throws WTException {
		if (site == null) {
			site = InterSvrComHelper.service.getLocalSite();
		}
		if (siteSecurity == null) {
			siteSecurity = InterSvrComHelper.service.getSiteSecurity(site.getSecurityReference());
		}
		String authCode;
		try {
			authCode = WTProperties.getServerProperties().getProperty("wt.intersvrcom.authCode", "RSA");
		} catch (IOException e) {
			throw new WTException(e);
		}
		return getAuthenticator(authCode).sign(url, site, siteSecurity);
	}

	/** The URL signed as this site when sign is set; the URL as it is otherwise. */
	public static String sign(String url, boolean sign) throws WTException {
		return sign ? sign(url, (SiteSecurity) null, (Site) null) : url;
	}

	/** Whether the request's URL carries a valid signature of the site it names; false when unsigned. */
	public static boolean checkAuthentication(HTTPRequest request) throws WTException {
		String url = request.getFullURL();
		Properties args = request.splitQueryString();
		String signature = args.getProperty(InterSvrComConstants.PARAM_SIGNATURE);
		int at = url.indexOf("?" + InterSvrComConstants.PARAM_SIGNATURE + "=");
		if (at < 0) {
			at = url.indexOf("&" + InterSvrComConstants.PARAM_SIGNATURE + "=");
		}
		if (signature == null || at < 0) {
			return false;
		}
		return getAuthenticator(args.getProperty(InterSvrComConstants.AUTH_CODE)).verify(url.substring(0, at), signature,
			args.getProperty(InterSvrComConstants.PARAM_SITE));
	}
}
