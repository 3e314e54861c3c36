// Stand-in for the platform's web (JSP bean) application context. A context is a bean context
// only when one was made for a web request; this project serves no such requests, so none is.
package wt.httpgw;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import wt.util.WTContext;

public class WTContextBean {
	private Object authentication;

	/** The authentication (a gateway authenticator naming the remote user) the bean's requests carry. */
	public void setAuthentication(Object authentication) {
		this.authentication = authentication;
	}

	public Object getAuthentication() {
		return authentication;
	}

	private static final Set<WTContext> beanContexts = Collections.newSetFromMap(new WeakHashMap<WTContext, Boolean>());

	public static boolean isBeanContext(WTContext context) {
		synchronized (beanContexts) {
			return beanContexts.contains(context);
		}
	}
}
