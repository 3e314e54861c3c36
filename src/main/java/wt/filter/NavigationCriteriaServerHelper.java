/*
 * Reads what the database holds for navigation criteria: the stored config specs, which are
 * restored with their references resolved, and whether a ShowNavCriteriaLink joins a given user
 * and criteria. Criteria that are not persistent yield an empty list.
 */
package wt.filter;

import java.util.ArrayList;
import java.util.List;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.org.WTUser;
import wt.pds.StatementSpec;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;

/** Server-side reads of the navigation criteria's stored data. */
public class NavigationCriteriaServerHelper {
	/** The config specs stored with the criteria, in their order; none when it is not stored. */
	public static List<ConfigSpec> getConfigSpecs(NavigationCriteria navCriteria) throws WTException {
		List<ConfigSpec> result = new ArrayList<ConfigSpec>();
		if (!PersistenceHelper.isPersistent(navCriteria)) {
			return result;
		}
		// Restores the criteria and reads the stored list it carries, not the in-memory list.
		// Entries that are references are resolved to their specs, and other entries are specs
		// stored inline, as saveRelatedData writes them.
		NavigationCriteria stored = (NavigationCriteria) wt.fc.PersistenceServerHelper.manager.restore(navCriteria);
		for (Object o : stored.getStoredConfigSpecs()) {
			result.add((ConfigSpec) (o instanceof ObjectReference ? ((ObjectReference) o).getObject() : o));
		}
		return result;
	}

	public static boolean isShowNavCriteriaLinkExists(WTUser user, ObjectIdentifier navCriteriaOID) throws WTException {
		QuerySpec qs = new QuerySpec(ShowNavCriteriaLink.class);
		// Both the user id (role A) and the criteria id (role B) must match. One matching link is
		// enough for true.
		qs.appendWhere(new SearchCondition(ShowNavCriteriaLink.class, "roleAObjectRef.key.id", "=", PersistenceHelper.getObjectIdentifier(user).getId()), new int[] { 0 });
		qs.appendAnd();
		qs.appendWhere(new SearchCondition(ShowNavCriteriaLink.class, "roleBObjectRef.key.id", "=", navCriteriaOID.getId()), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qs);
		return qr.hasMoreElements();
	}
}
