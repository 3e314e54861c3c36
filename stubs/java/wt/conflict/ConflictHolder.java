// Stand-in for the platform's interface of an exception that carries conflict elements.
package wt.conflict;

import wt.util.WTPropertyVetoException;

public interface ConflictHolder {
	ConflictElement[] getConflictElements();

	void setConflictElements(ConflictElement[] conflictElements) throws WTPropertyVetoException;
}
