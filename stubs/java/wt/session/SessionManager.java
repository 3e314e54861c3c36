// Stand-in for the platform's session manager: the principal of the current session.
package wt.session;

import java.util.Locale;

import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.util.WTException;

public interface SessionManager {
	WTPrincipal getPrincipal() throws WTException;

	WTPrincipalReference getPrincipalReference() throws WTException;

	WTUser getAdministrator() throws WTException;

	WTPrincipal setAdministrator() throws WTException;

	WTPrincipal setPrincipal(String name) throws WTException;

	void setAuthenticatedPrincipal(String name) throws WTException;

	Locale getServerLocale();

	Locale getLocale();
}
