package wt.ixb.conflictFramework.conflictResolution.resolver;

import java.util.HashSet;

import wt.conflict.ResolutionType;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictResolution;
import wt.util.WTException;

/**
 * Base of the resolvers of business administrative change (BAC) imports. Subclasses set
 * DEFAULT_RESOLUTION and fill AVAILABLE_RESOLUTION for the importer's context; by default the
 * import is retried.
 */
public abstract class BACConflictResolver extends IXMultiObjectConflictResolver {

	protected ResolutionType DEFAULT_RESOLUTION = IXBConflictResolution.RETRY_IMPORT;

	protected HashSet<ResolutionType> AVAILABLE_RESOLUTION = new HashSet<ResolutionType>();

	{
		AVAILABLE_RESOLUTION.add(IXBConflictResolution.RETRY_IMPORT);
	}

	@Override
	public ResolutionType getDefaultResolution() throws WTException {
		return DEFAULT_RESOLUTION;
	}

	@Override
	public HashSet<ResolutionType> getAllResolutions() throws WTException {
		return AVAILABLE_RESOLUTION;
	}
}
