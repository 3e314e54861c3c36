// Stand-in for the platform's static session access: the current principal and switching to a named principal.
package wt.session;

import wt.org.WTPrincipal;
import wt.util.WTException;

public class SessionMgr {
   public static WTPrincipal getPrincipal() throws WTException {
      return SessionHelper.manager.getPrincipal();
   }

   public static WTPrincipal setPrincipal(String name) throws WTException {
      return SessionHelper.manager.setPrincipal(name);
   }
}
