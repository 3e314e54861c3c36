// Stand-in for the platform's view service: the stored views, found by name.
package wt.vc.views;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class ViewHelper {
	public static final Service service = new Service();

	public static class Service {
		/** The stored view of the name; an unknown name is refused. */
		public View getView(String name) throws WTException {
			QuerySpec qs = new QuerySpec(View.class);
			qs.appendWhere(new SearchCondition(View.class, View.NAME, SearchCondition.EQUAL, name), new int[] { 0 });
			QueryResult qr = PersistenceHelper.manager.find(qs);
			if (!qr.hasMoreElements()) {
				throw new ViewException("wt.vc.views.viewsResource", "VIEW_NOT_FOUND", new Object[] { name });
			}
			return (View) qr.nextElement();
		}
	}
}
