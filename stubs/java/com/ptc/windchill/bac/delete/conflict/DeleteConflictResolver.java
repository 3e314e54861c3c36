// Stand-in for the business administrative change framework's delete conflict resolver for a conflict code and the class of the
// conflicting objects: the resolutions it offers (an object in use can only be skipped, a checked out one also deleted, a non
// latest iteration also replaced by the latest) and the object a chosen resolution leaves to delete (null: none).
package com.ptc.windchill.bac.delete.conflict;

import com.ptc.windchill.bac.delete.conflict.resolution.DeleteResolution;

import wt.conflict.ConflictType;
import wt.conflict.ResolutionType;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.wip.Workable;

public class DeleteConflictResolver {
	private final ConflictType conflictType;
	private final ResolutionType[] resolutions;

	public DeleteConflictResolver(ConflictType conflictType, String className, IXApplicationContext context) {
		this.conflictType = conflictType;
		if (Workable.class.getName().equals(className)) {
			resolutions = new ResolutionType[] { DeleteResolution.SKIP, DeleteResolution.DELETE, DeleteResolution.RETRY };
		} else if (Iterated.class.getName().equals(className)) {
			resolutions = new ResolutionType[] { DeleteResolution.SKIP, DeleteResolution.DELETE_LATEST, DeleteResolution.RETRY };
		} else {
			resolutions = new ResolutionType[] { DeleteResolution.SKIP, DeleteResolution.RETRY };
		}
	}

	public ResolutionType[] getAllResolutions() {
		return resolutions.clone();
	}

	public ResolutionType getDefaultResolution() {
		return DeleteResolution.SKIP;
	}

	public Object resolve(ResolutionType resolution, Object object) throws WTException {
		if (DeleteResolution.SKIP.equals(resolution)) {
			return null;
		}
		if (!java.util.Arrays.asList(resolutions).contains(resolution) || DeleteResolution.RETRY.equals(resolution)) {
			throw new WTException("Resolution " + resolution + " does not resolve conflict " + conflictType + " of " + object);
		}
		if (DeleteResolution.DELETE_LATEST.equals(resolution)) {
			return VersionControlHelper.service.getLatestIteration((Iterated) object, false);
		}
		return object;
	}
}
