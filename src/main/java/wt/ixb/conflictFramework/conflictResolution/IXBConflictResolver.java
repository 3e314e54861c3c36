package wt.ixb.conflictFramework.conflictResolution;

import java.util.ArrayList;
import java.util.Map;

import wt.conflict.ResolutionType;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

/**
 * A resolver configured per resolution (and object class) that carries a resolution out.
 */
public interface IXBConflictResolver {
	ArrayList resolve(ResolutionType resolution, String objectClass, IxbElement element, Importer importer, Map params)
			throws WTException;
}
