// Stand-in for the platform's context bean handler: runs an operation as the administrator in a
// session context of its own.
package wt.httpgw;

import java.util.concurrent.Callable;

import wt.session.SessionContext;
import wt.session.SessionHelper;

public class WTContextBeanHandler {
	private final SessionContext previous;
	private final WTContextBean bean = new WTContextBean();

	/** A context bean in a session context of its own, until destroy() restores the previous one. */
	public WTContextBeanHandler(Object contextBean) {
		previous = SessionContext.newContext();
	}

	public WTContextBean getWTContextBean() {
		return bean;
	}

	public void destroy() {
		SessionContext.setContext(previous);
	}

	public static <T> T runOperationAsAdmin(Object contextBean, Callable<T> operation) throws Exception {
		SessionContext previous = SessionContext.newContext();
		try {
			SessionHelper.manager.setAdministrator();
			return operation.call();
		} finally {
			SessionContext.setContext(previous);
		}
	}
}
