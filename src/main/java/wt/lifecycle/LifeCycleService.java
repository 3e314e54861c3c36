package wt.lifecycle;

import java.util.Vector;

import wt.method.RemoteInterface;
import wt.util.WTException;

/**
 * The lifecycle service operations the slice calls.
 */
@RemoteInterface
public interface LifeCycleService {
	/** Submits the object for approval at its current gate. */
	LifeCycleManaged submitForApproval(LifeCycleManaged object) throws WTException, LifeCycleException;

	/** The phase templates of the template, in the order of their phase links. */
	Vector getPhaseTemplates(LifeCycleTemplate template) throws WTException, LifeCycleException;

	/** The latest iteration of the template master (null when it has none). */
	LifeCycleTemplate getLatestIteration(LifeCycleTemplateMaster master) throws WTException;
}
