/*
 * Submitting builds a Submit history record from the session principal, the object's lifecycle
 * state and the template name, stores it, then links it to the object; the object is returned as
 * given. Phase templates come from one query on phase links whose role A is the template. The
 * latest iteration is found by scanning all iterations for the latest flag.
 */
package wt.lifecycle;

import java.util.Vector;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The lifecycle service: a template's phase templates are those its phase links lead to.
 * Submitting for approval records a Submit entry in the object's lifecycle history; gate
 * workflows are not part of this slice, so none is started.
 */
public class StandardLifeCycleService extends StandardManager implements LifeCycleService {
	private static final long serialVersionUID = 1L;

	public static StandardLifeCycleService newStandardLifeCycleService() throws WTException {
		StandardLifeCycleService service = new StandardLifeCycleService();
		service.initialize();
		return service;
	}

	@Override
	public LifeCycleManaged submitForApproval(LifeCycleManaged object) throws WTException, LifeCycleException {
		WTPrincipal actor = SessionHelper.manager.getPrincipal();
		LifeCycleHistory history = LifeCycleHistory.newLifeCycleHistory();
		try {
			history.setAction("Submit");
			history.setActorName(actor.getName());
		} catch (WTPropertyVetoException e) {
			// A veto on either property surfaces as a LifeCycleException.
			throw new LifeCycleException(e);
		}
		history.setActorReference(WTPrincipalReference.newWTPrincipalReference(actor));
		history.setState(object.getLifeCycleState());
		// An object with no template reference gets a history record without a lifecycle name.
		LifeCycleTemplateReference template = object.getState().getLifeCycleId();
		if (template != null) {
			history.setLifeCycleName(((LifeCycleTemplate) template.getObject()).getName());
		}
		// The record is stored first, then the link that points at it.
		PersistenceHelper.manager.store(history);
		PersistenceHelper.manager.store(ObjectHistory.newObjectHistory(object, history));
		return object;
	}

	@Override
	public Vector getPhaseTemplates(LifeCycleTemplate template) throws WTException, LifeCycleException {
		QuerySpec qs = new QuerySpec(PhaseLink.class);
		qs.appendWhere(new SearchCondition(PhaseLink.class, "roleAObjectRef.key", SearchCondition.EQUAL,
				PersistenceHelper.getObjectIdentifier(template)), new int[] { 0 });
		// Filled in the order the query yields links; an empty vector means the template has no
		// phase links.
		Vector phaseTemplates = new Vector();
		for (QueryResult qr = PersistenceHelper.manager.find(qs); qr.hasMoreElements();) {
			phaseTemplates.add(((PhaseLink) qr.nextElement()).getPhaseTemplate());
		}
		return phaseTemplates;
	}

	@Override
	public LifeCycleTemplate getLatestIteration(LifeCycleTemplateMaster master) throws WTException {
		for (QueryResult qr = wt.vc.VersionControlHelper.service.allIterationsOf(master); qr.hasMoreElements();) {
			LifeCycleTemplate template = (LifeCycleTemplate) qr.nextElement();
			// The first iteration flagged latest wins; with none flagged the loop ends and null is
			// returned.
			if (template.isLatestIteration()) {
				return template;
			}
		}
		return null;
	}
}
