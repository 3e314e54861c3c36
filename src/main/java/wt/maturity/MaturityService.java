/*
 * Declares the remote operations on promotion notices: saving and deleting notices, attaching,
 * listing and removing their promotion targets and seeds, querying baselines and baseline
 * membership, mapping objects to the notices that hold them, generating viewables and starting the
 * promotion workflow. Only signatures appear here, so every result comes from whichever class
 * implements the interface, reached through the @RemoteInterface marking. Most operations take a
 * PromotionNotice plus a collection from wt.fc.collections and report failure through the checked
 * exceptions each one declares.
 */
package wt.maturity;

import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTSet;
import wt.lifecycle.State;
import wt.method.RemoteInterface;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.baseline.Baselineable;
import wt.vc.config.ConfigSpec;
import wt.workflow.definer.WfProcessTemplate;

/**
 * Remote service for managing promotion notices together with their targets, seeds and baselines.
 */
@RemoteInterface
public abstract interface MaturityService {

	public abstract PromotionNotice deletePromotionNotice(PromotionNotice pn) throws WTException, MaturityException;

	public abstract PromotionNotice savePromotionNotice(PromotionNotice pn) throws WTException, MaturityException;

	public abstract PromotionNotice deletePromotionTargets(PromotionNotice pn, WTSet ws) throws WTException, MaturityException;

	public abstract QueryResult getPromotionTargets(PromotionNotice to) throws WTException, MaturityException;

	/**
	 * Three savePromotionTargets overloads exist: this one and the map form attach targets to the
	 * given notice and return nothing, while the set-only form returns a WTSet; only this one and
	 * the set-only form also declare WTPropertyVetoException.
	 */
	public abstract void savePromotionTargets(PromotionNotice pn, WTSet ws) throws WTException, MaturityException, WTPropertyVetoException;

	public abstract void savePromotionTargets(PromotionNotice pn, WTKeyedHashMap whm) throws WTException;

	public abstract void unattachPromotable(Promotable promotable, PromotionNotice promotionNotice, Class targetRole, String pl) throws WTException, MaturityException;

	public abstract WTSet savePromotionTargets(WTSet ws) throws WTException, MaturityException, WTPropertyVetoException;

	/**
	 * Seeds mirror the target operations with a notice-scoped save, a set-only save returning a
	 * WTSet, a query and a delete, none of which declares WTPropertyVetoException.
	 */
	public abstract void savePromotionSeeds(PromotionNotice pn, WTSet ws) throws WTException, MaturityException;

	public abstract WTSet savePromotionSeeds(WTSet ws) throws WTException, MaturityException;

	public abstract QueryResult getPromotionSeeds(PromotionNotice pn) throws WTException, MaturityException;

	public abstract PromotionNotice deletePromotionSeeds(PromotionNotice pn, WTSet ws) throws WTException, MaturityException;

	public abstract QueryResult getBaselines(Promotable promotable) throws WTException;

	public abstract QueryResult getBaselines(Baselineable objectToQuery, Class promotableClassToGet) throws WTException;

	public abstract QueryResult getBaselineItems(PromotionNotice pn) throws WTException;

	public abstract boolean isInBaseline(Promotable promotable, PromotionNotice pn) throws WTException;

	public abstract boolean isAnyIterationInBaseline(Promotable promotable, PromotionNotice pn) throws WTException;

	public abstract QueryResult getPromotionTargets(PromotionNotice pn, boolean hh) throws WTException, MaturityException;

	public abstract WTSet getInvalidTargets(WTCollection wc, boolean hh) throws WTException;

	public abstract WTCollection getPromotionNotices(WTCollection wc) throws WTException;

	public abstract WTSet getPromotionNoticesFromBaselines(WTCollection wc) throws WTException;

	public abstract void generateViewables(WTCollection wc, PromotionNotice pn, ConfigSpec cs, boolean hh) throws WTException;

	/**
	 * getTargetPromotionNotices, the State-filtered getPromotionNotices and getPromotionNoticesMap
	 * return keyed maps, whereas the single-collection getPromotionNotices returns a plain
	 * WTCollection.
	 */
	public abstract WTKeyedHashMap getTargetPromotionNotices(WTCollection wc) throws WTException;

	public abstract WTKeyedHashMap getPromotionNotices(WTSet ws, State state) throws WTException;

	public abstract WTKeyedHashMap getPromotionNoticesMap(WTCollection wc) throws WTException;

	public abstract void startPromotionProcess(PromotionNotice pn, WfProcessTemplate ph) throws WTException;

	public abstract void updatePromotionTargets(PromotionNotice pn, WTKeyedHashMap whm) throws WTException, MaturityException, WTPropertyVetoException;

	public abstract void addUpdateToBaseline(PromotionNotice pn, WTCollection schk) throws WTException;
}
