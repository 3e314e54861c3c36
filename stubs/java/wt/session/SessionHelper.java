// Stand-in for the platform's session helper.
package wt.session;

import java.util.Locale;

import wt.org.WTPrincipal;
import wt.util.WTException;

public class SessionHelper {
	static final StandardSessionManager SERVICE = new StandardSessionManager();
	public static final SessionManager manager = SERVICE;

	public static WTPrincipal getPrincipal() throws WTException {
		return manager.getPrincipal();
	}

	public static Locale getLocale() throws WTException {
		// Server default locale here, not the client's.
		return manager.getLocale();
	}
}
