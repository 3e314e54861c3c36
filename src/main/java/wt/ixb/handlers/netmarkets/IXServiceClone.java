package wt.ixb.handlers.netmarkets;

import java.io.File;
import java.util.Hashtable;

import wt.inf.container.WTContainerRef;
import wt.ixb.clientAccess.IXBHelper;
import wt.util.WTException;

/**
 * Imports a jar into a container through the import/export service.
 */
public class IXServiceClone {
	public void doImport(WTContainerRef container, File jar, Object mapping, boolean overwrite, Hashtable properties) throws WTException {
		throw new WTException("wt.ixb.handlers.netmarkets.NMIxResources", "IMPORT_NOT_AVAILABLE", new Object[] { jar });
	}
}
