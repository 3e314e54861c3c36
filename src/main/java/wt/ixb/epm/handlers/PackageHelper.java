package wt.ixb.epm.handlers;

import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.util.WTException;

/**
 * Whether an import brings in a package (where parts of a structure may be left out, so the EPM
 * handlers skip what they cannot find without reporting it).
 */
public class PackageHelper {
	public static boolean isPackageImport(Importer importer) throws WTException {
		return IXApplicationContext.PACKAGE.equals(importer.getContextData().getIXApplicationContext());
	}
}
