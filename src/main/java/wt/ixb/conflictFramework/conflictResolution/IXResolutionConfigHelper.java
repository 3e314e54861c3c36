/*
 * Reads the local WTProperties and returns the resolver class name set for a resolution, or null
 * when none is set.
 */
package wt.ixb.conflictFramework.conflictResolution;

import java.io.IOException;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Names the resolver class of a resolution from the settings:
 * wt.ixb.conflictResolver.&lt;resolution&gt;.&lt;object class&gt;, else
 * wt.ixb.conflictResolver.&lt;resolution&gt;.
 */
public class IXResolutionConfigHelper {
	private static final String PREFIX = "wt.ixb.conflictResolver.";

	public static String getResolverId(String objectClass, IxbElement element, Importer importer, String resolution)
			throws WTException {
		try {
			WTProperties props = WTProperties.getLocalProperties();
			String id = null;
			// For resolution "CREATE_OBJECT" and class "wt.part.WTPart", the first key read is
			// wt.ixb.conflictResolver.CREATE_OBJECT.wt.part.WTPart; a null or empty class skips
			// straight to the general key.
			if (objectClass != null && objectClass.length() > 0) {
				id = props.getProperty(PREFIX + resolution + "." + objectClass);
			}
			if (id == null) {
				id = props.getProperty(PREFIX + resolution);
			}
			return id;
		} catch (IOException e) {
			throw new WTException(e);
		}
	}
}
