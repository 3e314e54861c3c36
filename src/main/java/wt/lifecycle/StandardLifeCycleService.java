package wt.lifecycle;

import java.util.Vector;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.util.WTException;

/**
 * The lifecycle service: a template's phase templates are those its phase links lead to. Gate
 * workflows are not part of this slice, so submitting for approval refuses with a
 * LifeCycleException.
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
		throw new LifeCycleException("submitForApproval is not provided by this lifecycle service");
	}

	@Override
	public Vector getPhaseTemplates(LifeCycleTemplate template) throws WTException, LifeCycleException {
		QuerySpec qs = new QuerySpec(PhaseLink.class);
		qs.appendWhere(new SearchCondition(PhaseLink.class, "roleAObjectRef.key", SearchCondition.EQUAL,
				PersistenceHelper.getObjectIdentifier(template)), new int[] { 0 });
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
			if (template.isLatestIteration()) {
				return template;
			}
		}
		return null;
	}
}
