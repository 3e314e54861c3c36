package wt.fv;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.intersvrcom.Site;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

/**
 * Lookups of a site's cluster hosts that clients may make too. A clustered site has one host of
 * type DEFAULT, the cluster's shared view that folders are mounted on, and one host of type
 * CLUSTER_NODE for each server machine.
 */
public class FvClusterHelper {

	/**
	 * The DEFAULT host of the site, or null if it has none.
	 */
	public static FvHost getDefaultHost(Site site) throws WTException {
		if (site == null || !PersistenceHelper.isPersistent(site)) {
			return null;
		}
		QuerySpec qs = new QuerySpec(FvHost.class);
		qs.appendWhere(new SearchCondition(FvHost.class, "siteReference.key.id", SearchCondition.EQUAL,
			PersistenceHelper.getObjectIdentifier(site).getId()), new int[] { 0 });
		qs.appendAnd();
		qs.appendWhere(new SearchCondition(FvHost.class, FvHost.HOST_TYPE, SearchCondition.EQUAL, FvHostType.DEFAULT.toString()), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) qs);
		return qr.hasMoreElements() ? (FvHost) qr.nextElement() : null;
	}
}
