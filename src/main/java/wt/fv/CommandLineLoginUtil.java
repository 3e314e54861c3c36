package wt.fv;

import com.ptc.net.auth.NetAuthenticatorInstaller;

import java.io.IOException;

import wt.access.NotAuthorizedException;
import wt.method.RemoteAccess;
import wt.services.LightweightServiceHelper;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.verification.CallContext;

public class CommandLineLoginUtil implements RemoteAccess {

  /**
   * Common code used by command line utilities to verify the caller runs from a trusted
   * host and is an administrator. If -user= and -password= are passed in, they are set
   * as the credentials before the check.
   *
   * @param commandParams
   * @throws WTException
   */
  public static void checkAdminUser(String[] commandParams)
      throws WTException {
    String userName = null;
    String password = null;


    // The last occurrence of each flag wins. An empty -user= is ignored, but an empty -password=
    // is still accepted.
    for (int i = 0; i < commandParams.length; i++) {
      if (commandParams[i].startsWith("-user=")) {
        String userTmp = commandParams[i].substring(commandParams[i].indexOf("=") + 1);
        if ((userTmp != null) && (!userTmp.equals(""))) {
          userName = userTmp;
        }
      }

      if (commandParams[i].startsWith("-password=")) {
        String passwordTmp = commandParams[i].substring(commandParams[i].indexOf("=") + 1);
        if (passwordTmp != null) {
          password = passwordTmp;
        }
      }
    }

    // Credentials are replaced only when both user and password were given; otherwise the existing
    // authentication is used.
    if ((userName != null) && (password != null)) {
      NetAuthenticatorInstaller.netAuthenticator.setCredentials(
          null, null, null, userName, false, password);
    }

    // verify on the server that the caller is a trusted administrator
    LightweightServiceHelper.invoke(
        "_server_checkAdminUser", CommandLineLoginUtil.class.getName(), null, null);
  }

  /**
   * Runs on the server through LightweightServiceHelper.invoke. The host check runs first, so a
   * rejected call fails before setAdministrator. An IOException from that check gets the same
   * message.
   */
  public static void _server_checkAdminUser() throws WTException {
    try {
      try {
        if (!(CallContext.isNotInUntrustedRmiCall(false))) {
          throw new WTException("This tool can only be run from trusted host.");
        }
      } catch (IOException t) {
        throw new WTException(t, "This tool can only be run from trusted host.");
      }

      // NotAuthorizedException from here is reported as "not an administrator".
      SessionHelper.manager.setAdministrator();
    } catch (NotAuthorizedException nae) {
      throw new WTException(
          nae,
          "This tool can only be run by a user in the Administrators group, please relogin "
              + "with an administrator username and password");
    }
  }
}
