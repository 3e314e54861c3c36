package wt.lifecycle;

import wt.method.RemoteInterface;
import wt.util.WTException;

/**
 * The lifecycle service operations the slice calls.
 */
@RemoteInterface
public interface LifeCycleService {
	/** Submits the object for approval at its current gate. */
	LifeCycleManaged submitForApproval(LifeCycleManaged object) throws WTException, LifeCycleException;
}
