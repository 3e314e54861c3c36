// Stand-in for the maker's client network authenticator (com.ptc.net.auth): holds the credentials
// a command line tool passes on to its calls into the method server.
package com.ptc.net.auth;

public class NetAuthenticator {

	private String userName;
	private char[] password;

	public synchronized void setCredentials(String host, String realm, String scheme, String userName, boolean remember,
			String password) {
		this.userName = userName;
		this.password = password == null ? null : password.toCharArray();
	}

	public synchronized String getUserName() {
		return userName;
	}

	public synchronized String getPassword() {
		return password == null ? null : new String(password);
	}

	private static volatile boolean defaultAllowUserInteraction = true;

	public static void setDefaultAllowUserInteraction(boolean allow) {
		defaultAllowUserInteraction = allow;
	}

	public static boolean getDefaultAllowUserInteraction() {
		return defaultAllowUserInteraction;
	}
}
