// Stand-in for the installer's base data load: the store is kept in memory, so the exchange
// container that an installation makes once is made at each method server start, as an object
// of wt.method.loadObjects (the container service itself only warns when there is none). A method
// server whose settings do not start the container service has no exchange to make.
package wt.inf.container;

import wt.method.MethodContext;
import wt.session.SessionHelper;
import wt.util.WTException;

public class ExchangeInstaller {
	public ExchangeInstaller() throws WTException {
		if (WTContainerServerHelper.service == null) {
			return;
		}
		MethodContext context = new MethodContext(null, null);
		try {
			SessionHelper.manager.setAdministrator();
			WTContainerServerHelper.service.createExchange();
		} finally {
			context.unregister();
		}
	}
}
