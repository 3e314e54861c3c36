/*
 * Manages the promotion target links of a promotion notice through the persistence manager.
 * Targets are found by querying PromotionTarget links whose role A key equals the notice's
 * identifier. getPromotionTargets returns either those links or the promotables they point to, and
 * the delete methods build on it. Saving turns each given object into a new link and stores the
 * set in one call; deleting gathers the matching links into a set and deletes them in one call.
 */
package wt.maturity;

import java.util.Vector;

import wt.fc.ObjectReference;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTSet;
import wt.lifecycle.State;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.baseline.Baselineable;
import wt.vc.config.ConfigSpec;
import wt.workflow.definer.WfProcessTemplate;

/**
 * The maturity service: stores and deletes promotion notices and the promotion target links from a
 * notice to the iterations it promotes. The baseline, seed, viewable and workflow operations are
 * not part of this slice and refuse with a MaturityException.
 */
public class StandardMaturityService extends StandardManager implements MaturityService {
	private static final long serialVersionUID = 1L;

	/**
	 * Calls initialize on the new service before handing it out.
	 */
	public static StandardMaturityService newStandardMaturityService() throws WTException {
		StandardMaturityService service = new StandardMaturityService();
		service.initialize();
		return service;
	}

	@Override
	public PromotionNotice deletePromotionNotice(PromotionNotice pn) throws WTException, MaturityException {
		// Gathers the notice's links as link objects (hh false) into a set so they are deleted in
		// one call.
		WTSet targets = new WTHashSet();
		for (QueryResult qr = getPromotionTargets(pn, false); qr.hasMoreElements();) {
			targets.add(qr.nextElement());
		}
		// Skips the delete when the notice has no targets.
		if (!targets.isEmpty()) {
			PersistenceHelper.manager.delete(targets);
		}
		// The links are deleted before the notice, so no link is left pointing at a deleted
		// notice; the returned notice is what the persistence manager hands back.
		return (PromotionNotice) PersistenceHelper.manager.delete(pn);
	}

	@Override
	public PromotionNotice savePromotionNotice(PromotionNotice pn) throws WTException, MaturityException {
		// Saves the notice alone; its targets are stored separately through savePromotionTargets.
		return (PromotionNotice) PersistenceHelper.manager.save(pn);
	}

	@Override
	public PromotionNotice deletePromotionTargets(PromotionNotice pn, WTSet ws) throws WTException, MaturityException {
		// Collects only the notice's links whose role B object is one of the given objects; other
		// links stay. For example, with links to A, B and C and ws holding B, only the B link is
		// deleted.
		WTSet doomed = new WTHashSet();
		for (QueryResult qr = getPromotionTargets(pn, false); qr.hasMoreElements();) {
			PromotionTarget link = (PromotionTarget) qr.nextElement();
			for (Object o : ws) {
				// Each element may be an ObjectReference or the object itself; a reference is
				// resolved to its object before identifiers are compared.
				Object obj = o instanceof ObjectReference ? ((ObjectReference) o).getObject() : o;
				if (PersistenceHelper.getObjectIdentifier((Persistable) obj).equals(link.getRoleBObjectId())) {
					// A link matched by two elements is added twice, but the set keeps it once.
					doomed.add(link);
				}
			}
		}
		if (!doomed.isEmpty()) {
			PersistenceHelper.manager.delete(doomed);
		}
		// Returns the notice it was given; with an empty ws or no match, nothing is deleted.
		return pn;
	}

	@Override
	public QueryResult getPromotionTargets(PromotionNotice to) throws WTException, MaturityException {
		// This form returns the promotable iterations, not the links.
		return getPromotionTargets(to, true);
	}

	@Override
	public void savePromotionTargets(PromotionNotice pn, WTSet ws) throws WTException, MaturityException, WTPropertyVetoException {
		WTSet targets = new WTHashSet();
		// Each element, after a reference is resolved, must be a Promotable, or the cast throws
		// ClassCastException before anything is stored.
		for (Object o : ws) {
			Object obj = o instanceof ObjectReference ? ((ObjectReference) o).getObject() : o;
			targets.add(PromotionTarget.newPromotionTarget(pn, (Promotable) obj));
		}
		// All new links go to the set form below in one store call.
		savePromotionTargets(targets);
	}

	@Override
	public void savePromotionTargets(PromotionNotice pn, WTKeyedHashMap whm) throws WTException {
		throw new MaturityException("savePromotionTargets is not provided by this maturity service");
	}

	@Override
	public void unattachPromotable(Promotable promotable, PromotionNotice promotionNotice, Class targetRole, String pl) throws WTException, MaturityException {
		throw new MaturityException("unattachPromotable is not provided by this maturity service");
	}

	@Override
	public WTSet savePromotionTargets(WTSet ws) throws WTException, MaturityException, WTPropertyVetoException {
		// An empty set is returned as is, without calling the persistence manager.
		if (ws.isEmpty()) {
			return ws;
		}
		// Stores every link in one call and returns the set it was given.
		PersistenceHelper.manager.store(ws);
		return ws;
	}

	@Override
	public void savePromotionSeeds(PromotionNotice pn, WTSet ws) throws WTException, MaturityException {
		throw new MaturityException("savePromotionSeeds is not provided by this maturity service");
	}

	@Override
	public WTSet savePromotionSeeds(WTSet ws) throws WTException, MaturityException {
		throw new MaturityException("savePromotionSeeds is not provided by this maturity service");
	}

	@Override
	public QueryResult getPromotionSeeds(PromotionNotice pn) throws WTException, MaturityException {
		throw new MaturityException("getPromotionSeeds is not provided by this maturity service");
	}

	@Override
	public PromotionNotice deletePromotionSeeds(PromotionNotice pn, WTSet ws) throws WTException, MaturityException {
		throw new MaturityException("deletePromotionSeeds is not provided by this maturity service");
	}

	@Override
	public QueryResult getBaselines(Promotable promotable) throws WTException {
		throw new MaturityException("getBaselines is not provided by this maturity service");
	}

	@Override
	public QueryResult getBaselines(Baselineable objectToQuery, Class promotableClassToGet) throws WTException {
		throw new MaturityException("getBaselines is not provided by this maturity service");
	}

	@Override
	public QueryResult getBaselineItems(PromotionNotice pn) throws WTException {
		throw new MaturityException("getBaselineItems is not provided by this maturity service");
	}

	@Override
	public boolean isInBaseline(Promotable promotable, PromotionNotice pn) throws WTException {
		throw new MaturityException("isInBaseline is not provided by this maturity service");
	}

	@Override
	public boolean isAnyIterationInBaseline(Promotable promotable, PromotionNotice pn) throws WTException {
		throw new MaturityException("isAnyIterationInBaseline is not provided by this maturity service");
	}

	@Override
	public QueryResult getPromotionTargets(PromotionNotice pn, boolean hh) throws WTException, MaturityException {
		QuerySpec qs = new QuerySpec(PromotionTarget.class);
		// Matches links whose role A key equals the notice's identifier; index 0 points the
		// condition at the first and only class in the query.
		qs.appendWhere(new SearchCondition(PromotionTarget.class, "roleAObjectRef.key", SearchCondition.EQUAL,
				PersistenceHelper.getObjectIdentifier(pn)), new int[] { 0 });
		QueryResult links = PersistenceHelper.manager.find(qs);
		// With hh false, the raw PromotionTarget links are returned.
		if (!hh) {
			return links;
		}
		// With hh true, each link is replaced by its role B promotable in query order and wrapped
		// in a new QueryResult; the link result is consumed here.
		Vector promotables = new Vector();
		while (links.hasMoreElements()) {
			promotables.add(((PromotionTarget) links.nextElement()).getPromotable());
		}
		return new QueryResult(new ObjectVector(promotables));
	}

	@Override
	public WTSet getInvalidTargets(WTCollection wc, boolean hh) throws WTException {
		throw new MaturityException("getInvalidTargets is not provided by this maturity service");
	}

	@Override
	public WTCollection getPromotionNotices(WTCollection wc) throws WTException {
		throw new MaturityException("getPromotionNotices is not provided by this maturity service");
	}

	@Override
	public WTSet getPromotionNoticesFromBaselines(WTCollection wc) throws WTException {
		throw new MaturityException("getPromotionNoticesFromBaselines is not provided by this maturity service");
	}

	@Override
	public void generateViewables(WTCollection wc, PromotionNotice pn, ConfigSpec cs, boolean hh) throws WTException {
		throw new MaturityException("generateViewables is not provided by this maturity service");
	}

	@Override
	public WTKeyedHashMap getTargetPromotionNotices(WTCollection wc) throws WTException {
		throw new MaturityException("getTargetPromotionNotices is not provided by this maturity service");
	}

	@Override
	public WTKeyedHashMap getPromotionNotices(WTSet ws, State state) throws WTException {
		throw new MaturityException("getPromotionNotices is not provided by this maturity service");
	}

	@Override
	public WTKeyedHashMap getPromotionNoticesMap(WTCollection wc) throws WTException {
		throw new MaturityException("getPromotionNoticesMap is not provided by this maturity service");
	}

	@Override
	public void startPromotionProcess(PromotionNotice pn, WfProcessTemplate ph) throws WTException {
		throw new MaturityException("startPromotionProcess is not provided by this maturity service");
	}

	@Override
	public void updatePromotionTargets(PromotionNotice pn, WTKeyedHashMap whm) throws WTException, MaturityException, WTPropertyVetoException {
		throw new MaturityException("updatePromotionTargets is not provided by this maturity service");
	}

	@Override
	public void addUpdateToBaseline(PromotionNotice pn, WTCollection schk) throws WTException {
		throw new MaturityException("addUpdateToBaseline is not provided by this maturity service");
	}
}
