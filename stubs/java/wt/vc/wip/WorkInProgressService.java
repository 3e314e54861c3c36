// Stand-in for the platform's work-in-progress service: the original copy of a working copy.
package wt.vc.wip;

import wt.util.WTException;

public interface WorkInProgressService {
	Workable originalCopyOf(Workable workingCopy) throws WTException, WorkInProgressException;
}
