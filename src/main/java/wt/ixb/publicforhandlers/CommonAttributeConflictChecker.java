package wt.ixb.publicforhandlers;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

/** An attribute handler that checks the common attributes of an element for conflicts in a preview. */
public interface CommonAttributeConflictChecker {
	void checkConflictForAttribute(IxbElement parentNode, Importer importer) throws WTException;
}
