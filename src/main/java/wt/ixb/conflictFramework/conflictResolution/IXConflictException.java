package wt.ixb.conflictFramework.conflictResolution;

import wt.conflict.ConflictException;

/**
 * Carries the import conflicts to log or to hand back to the caller.
 */
public class IXConflictException extends ConflictException {
	private static final long serialVersionUID = 1L;

	public IXConflictException(IXBConflictElement[] conflictElements) {
		super(conflictElements);
	}
}
