// Stand-in for the platform's authenticated user of the current method context.
package wt.auth;

import wt.method.AuthenticationException;
import wt.method.MethodContext;

public class AuthenticationServer {
	public static String getUserName() throws AuthenticationException {
		MethodContext context = MethodContext.getContext();
		if (context == null || context.getUserName() == null) {
			throw new AuthenticationException("No authenticated user");
		}
		return context.getUserName();
	}

	public static void setUserName(String userName) {
		MethodContext context = MethodContext.getContext();
		if (context != null) {
			context.setUserName(userName);
		}
	}
}
