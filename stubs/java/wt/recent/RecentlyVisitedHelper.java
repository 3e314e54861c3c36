// Stand-in for the platform's recently visited objects service: whether visits go unrecorded in this method context.
package wt.recent;

import wt.method.MethodContext;

public class RecentlyVisitedHelper {

	private static final String BYPASS = "wt.recent.bypassRecentList";

	public static final RecentlyVisitedService service = new RecentlyVisitedService();

	public static class RecentlyVisitedService {
		public Boolean getBypassRecentList() throws wt.util.WTException {
			MethodContext mc = MethodContext.getContext();
			Object v = mc == null ? null : mc.get(BYPASS);
			return v == null ? Boolean.FALSE : (Boolean) v;
		}

		public void setBypassRecentList(Boolean bypass) throws wt.util.WTException {
			MethodContext.getContext().put(BYPASS, bypass);
		}
	}
}
