package wt.lifecycle;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Lifecycle template operations run inside the method server: removing a template's iterations.
 */
public interface LifeCycleMethodService {
	void deleteAllLCIterations(LifeCycleTemplate template) throws WTException;

	void deleteLatestLCIteration(LifeCycleTemplate latest, LifeCycleTemplate template) throws WTException, WTPropertyVetoException;
}
