// Stand-in for the maker's form-based login client: there is no login form server here, so a
// login attempt never succeeds.
package com.ptc.fba;

import java.net.URL;

public class FormBasedLogin {
	public static boolean login(URL url) {
		return false;
	}
}
