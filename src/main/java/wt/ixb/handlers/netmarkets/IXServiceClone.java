/*
 * Runs one import of the jar into the container through IXBHelper's service, using the given rule
 * file and overwrite flag, and turns an unsuccessful status into an exception.
 */
package wt.ixb.handlers.netmarkets;

import java.io.File;
import java.util.Hashtable;

import wt.inf.container.WTContainerRef;
import wt.ixb.clientAccess.IXBExpImpStatus;
import wt.ixb.clientAccess.IXBHelper;
import wt.ixb.clientAccess.IXBStreamer;
import wt.session.SessionHelper;
import wt.util.WTException;

/**
 * Imports a jar into a container through the import/export service; a failed import is an error.
 */
public class IXServiceClone {
	public void doImport(WTContainerRef container, File jar, IXBStreamer ruleFile, boolean overwrite, Hashtable properties)
			throws WTException {
		IXBExpImpStatus status = IXBHelper.service.doImport(container, ruleFile, new IXBStreamer(jar), overwrite, null, false, false, null, null,
				SessionHelper.getLocale());
		// A false outcome throws with the jar's file name and the service's failure message, so
		// callers never receive a failed status.
		if (!status.getOutcome()) {
			throw new WTException("Import of " + jar.getName() + " failed: " + status.getFailureMessage());
		}
	}
}
