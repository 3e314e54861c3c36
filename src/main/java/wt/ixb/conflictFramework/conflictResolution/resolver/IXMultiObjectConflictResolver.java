package wt.ixb.conflictFramework.conflictResolution.resolver;

import wt.conflict.ResolutionType;
import wt.facade.ixb.IxbElement;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictResolution;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

/**
 * Base of resolvers of a conflict that concerns one of many imported objects: skipping that
 * object's import lets the others go on.
 */
public class IXMultiObjectConflictResolver extends IXDefaultConflictResolver {

	@Override
	public Object resolve(ResolutionType resolution, IxbElement element, Importer importer, Object[] resolutionData)
			throws WTException {
		if (IXBConflictResolution.SKIP_OBJECT_IMPORT.equals(resolution)) {
			return Boolean.TRUE;
		}
		return super.resolve(resolution, element, importer, resolutionData);
	}
}
