/*
 * Serves as the base resolver that offers no resolution, so its default is null, its set is empty
 * and resolve reports FALSE; subclasses add resolutions by overriding and falling back here.
 */
package wt.ixb.conflictFramework.conflictResolution.resolver;

import java.util.HashSet;

import wt.conflict.ResolutionType;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

/**
 * The resolver of a conflict that cannot be overridden: it offers no resolution, so the conflict
 * stays unresolved.
 */
public class IXGenericConflictResolver implements IXConflictResolverIfc {

	@Override
	public ResolutionType getDefaultResolution() throws WTException {
		return null;
	}

	@Override
	public ResolutionType getDefaultResolution(Importer importer) throws WTException {
		// Subclasses only need to override the form without an importer; this one follows that
		// override.
		return getDefaultResolution();
	}

	@Override
	public HashSet<ResolutionType> getAllResolutions() throws WTException {
		return new HashSet<ResolutionType>();
	}

	@Override
	public HashSet<ResolutionType> getAllResolutions(Importer importer) throws WTException {
		// Likewise delegates, so an override of getAllResolutions() also decides the result for
		// any importer.
		return getAllResolutions();
	}

	@Override
	public Object resolve(ResolutionType resolution, IxbElement element, Importer importer, Object[] resolutionData)
			throws WTException {
		// Returns FALSE for every resolution, null included; subclasses check their own
		// resolutions first and call this last.
		return Boolean.FALSE;
	}

	@Override
	public Object resolve(IxbElement element, Importer importer, Object[] resolutionData) throws WTException {
		// Applies whatever getDefaultResolution(importer) gives; here that is null, so the result
		// is FALSE.
		return resolve(getDefaultResolution(importer), element, importer, resolutionData);
	}
}
