package wt.ixb.conflictFramework.conflictResolution.resolver;

import java.util.HashSet;

import wt.conflict.ResolutionType;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

/**
 * A resolver of one conflict type: the resolutions it offers, the default one, and carrying a
 * resolution out. Resolvers are looked up as services by "actor|conflict type" or conflict type.
 */
public interface IXConflictResolverIfc {
	ResolutionType getDefaultResolution() throws WTException;

	ResolutionType getDefaultResolution(Importer importer) throws WTException;

	HashSet<ResolutionType> getAllResolutions() throws WTException;

	HashSet<ResolutionType> getAllResolutions(Importer importer) throws WTException;

	Object resolve(ResolutionType resolution, IxbElement element, Importer importer, Object[] resolutionData)
			throws WTException;

	Object resolve(IxbElement element, Importer importer, Object[] resolutionData) throws WTException;
}
