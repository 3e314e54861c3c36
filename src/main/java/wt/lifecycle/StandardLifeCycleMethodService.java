/*
 * Collects everything to remove into one set and deletes it in a single persistence call. A full
 * removal walks every iteration of the template's master, gathering each one's phase links and the
 * phase templates they lead to, then adds the master. Removing the latest iteration takes only
 * that iteration's links and phases, then flags the predecessor as latest.
 */
package wt.lifecycle;

import java.util.Iterator;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;

/**
 * Removes lifecycle template iterations with their phase links and phase templates: all
 * iterations of a template (and its master), or the latest one, whose predecessor becomes the
 * latest.
 */
public class StandardLifeCycleMethodService extends StandardManager implements LifeCycleMethodService {
	private static final long serialVersionUID = 1L;

	public static StandardLifeCycleMethodService newStandardLifeCycleMethodService() throws WTException {
		StandardLifeCycleMethodService service = new StandardLifeCycleMethodService();
		service.initialize();
		return service;
	}

	@Override
	public void deleteAllLCIterations(LifeCycleTemplate template) throws WTException {
		// A set, so a phase template reached twice is queued once.
		WTSet doomed = new WTHashSet();
		for (QueryResult qr = VersionControlHelper.service.allIterationsOf(template.getMaster()); qr.hasMoreElements();) {
			LifeCycleTemplate iteration = (LifeCycleTemplate) qr.nextElement();
			addPhases(iteration, doomed);
			doomed.add(iteration);
		}
		doomed.add(template.getMaster());
		PersistenceHelper.manager.delete(doomed);
	}

	@Override
	public void deleteLatestLCIteration(LifeCycleTemplate latest, LifeCycleTemplate template) throws WTException, WTPropertyVetoException {
		// Taken from template, not latest, and fetched before anything is deleted.
		Iterated predecessor = VersionControlHelper.service.predecessorOf(template);
		WTSet doomed = new WTHashSet();
		addPhases(latest, doomed);
		doomed.add(latest);
		PersistenceHelper.manager.delete(doomed);
		// Null for a first iteration; the master is then left with no latest iteration and
		// getLatestIteration returns null.
		if (predecessor != null) {
			predecessor.getIterationInfo().setLatest(true);
			PersistenceHelper.manager.modify(predecessor);
		}
	}

	private static void addPhases(LifeCycleTemplate iteration, WTSet doomed) throws WTException {
		QuerySpec qs = new QuerySpec(PhaseLink.class);
		// Matches links whose role A is this iteration, that is the phase links it owns.
		qs.appendWhere(new SearchCondition(PhaseLink.class, "roleAObjectRef.key", SearchCondition.EQUAL,
				PersistenceHelper.getObjectIdentifier(iteration)), new int[] { 0 });
		for (Iterator it = new WTHashSet(PersistenceHelper.manager.find(qs)).persistableIterator(); it.hasNext();) {
			PhaseLink link = (PhaseLink) it.next();
			doomed.add(link);
			doomed.add(link.getPhaseTemplate());
		}
	}
}
