// Stand-in for the platform's user of a webject: the HTTP user the webject was sent by (its
// AUTH_USER parameter), or null.
package wt.adapter;

import com.infoengine.object.factory.Webject;

public class WebjectUser {
	public static String getUser(Webject webject) {
		String user = webject.paramValue("AUTH_USER");
		return user.isEmpty() ? null : user;
	}
}
