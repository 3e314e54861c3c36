package wt.ixb.conflictFramework.conflictResolution.resolver;

import java.util.HashSet;

import wt.conflict.ResolutionType;
import wt.facade.ixb.IxbElement;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictResolution;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

/**
 * The resolver of an overridable conflict no other resolver is registered for: it offers
 * OVERWRITE, which lets the import go on.
 */
public class IXDefaultConflictResolver extends IXGenericConflictResolver {

	@Override
	public ResolutionType getDefaultResolution() throws WTException {
		return IXBConflictResolution.OVERWRITE;
	}

	@Override
	public HashSet<ResolutionType> getAllResolutions() throws WTException {
		HashSet<ResolutionType> all = new HashSet<ResolutionType>();
		all.add(IXBConflictResolution.OVERWRITE);
		return all;
	}

	@Override
	public Object resolve(ResolutionType resolution, IxbElement element, Importer importer, Object[] resolutionData)
			throws WTException {
		if (IXBConflictResolution.OVERWRITE.equals(resolution)) {
			return Boolean.TRUE;
		}
		return super.resolve(resolution, element, importer, resolutionData);
	}
}
