// Stand-in for the platform's version control service (the parts the slice calls).
package wt.vc;

import wt.util.WTException;

public interface VersionControlService {
	Iterated predecessorOf(Iterated iteration) throws WTException;

	/** The iterations of each master of the collection. */
	wt.fc.QueryResult allIterationsOf(wt.fc.collections.WTCollection masters, boolean latestOnly) throws WTException;

	/** The iteration and its predecessors, back to the first of its branch. */
	wt.fc.QueryResult allIterationsFrom(Iterated iteration) throws WTException;

	/** The latest iteration of each version (branch) of the master. */
	wt.fc.QueryResult allVersionsOf(Mastered master) throws WTException;

	/** The latest iteration of the iteration's version (branch). */
	Iterated getLatestIteration(Iterated iteration, boolean includeMarkedForDelete) throws WTException;

	/** The stored iterations of the master. */
	wt.fc.QueryResult allIterationsOf(Mastered master) throws WTException;
	/** Every iteration of the branches of the given iterations, of the given class. */
	wt.fc.QueryResult iterationsOf(wt.fc.collections.WTCollection iterations, Class iterationClass, boolean includeSubclasses)
			throws WTException;

	/** The first iteration of the master: the one without a predecessor. */
	default Iterated getFirstIterationOf(Mastered master) throws WTException {
		for (wt.fc.QueryResult qr = allIterationsOf(master); qr.hasMoreElements();) {
			Iterated i = (Iterated) qr.nextElement();
			if (predecessorOf(i) == null) {
				return i;
			}
		}
		return null;
	}
}
