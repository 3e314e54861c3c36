// Stand-in for the platform's conflict exception: a WTException carrying conflict elements.
package wt.conflict;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class ConflictException extends WTException implements ConflictHolder {
	private static final long serialVersionUID = 1L;

	private ConflictElement[] conflictElements;

	public ConflictException(ConflictElement[] conflictElements) {
		super("Conflicts: " + (conflictElements == null ? 0 : conflictElements.length));
		this.conflictElements = conflictElements;
	}

	public ConflictException(String rb, String key, Object[] params) {
		super(rb, key, params);
	}

	@Override
	public ConflictElement[] getConflictElements() {
		return conflictElements;
	}

	@Override
	public void setConflictElements(ConflictElement[] conflictElements) throws WTPropertyVetoException {
		this.conflictElements = conflictElements;
	}
}
