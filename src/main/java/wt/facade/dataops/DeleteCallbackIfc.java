package wt.facade.dataops;

import wt.conflict.ConflictException;
import wt.conflict.ConflictResolution;
import wt.fc.ReferentialIntegrityException;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;

/**
 * Told what happens while objects are deleted through DeleteHelper.
 */
public interface DeleteCallbackIfc {

	void logReferenceException(ReferentialIntegrityException exception);

	void logConflict(ConflictException exception);

	void logResolutions(ConflictResolution[] resolutions);

	void logException(Exception exception, WTSet deleteObjSet);

	/** The objects that are deleted again after an exception was handled. */
	void logRealDeleteObjectSet(WTHashSet deleteObjSet);
}
