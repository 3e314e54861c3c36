// Stand-in for the maker's installer of the client network authenticator (com.ptc.net.auth).
package com.ptc.net.auth;

public class NetAuthenticatorInstaller {

	public static final NetAuthenticator netAuthenticator = new NetAuthenticator();
}
