package wt.ixb.epm.handlers;

import wt.facade.ixb.IxbElement;
import wt.fc.BinaryLink;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.ixb.util.ActorHelper;
import wt.util.WTException;

/**
 * Checks the EPM link handlers share: an element's import action must be one an actor is
 * registered for (for the element's tag); a link the target already holds is a conflict when the
 * element asks for an action that cannot be carried out.
 */
public class EPMHndHelper {
	private static final String RESOURCE = "wt.ixb.epm.EPMResource";

	/** True when the element names no action, or one an actor is registered for. */
	public static boolean isActionSupported(IxbElement element) throws WTException {
		String action = IxbHndHelper.getActionName(element, false);
		return action == null || ActorHelper.getActorClassName(action, element.getTag(), false) != null;
	}

	public static void checkConflictsForLink(IxbElement element, Importer importer, BinaryLink existing) throws WTException {
		if (!isActionSupported(element)) {
			IXBImpConflict conflict = new IXBImpConflict(RESOURCE, "action_not_supported", new Object[] {
					IxbHndHelper.getActionName(element, false), IxbHndHelper.getDisplayIdentityForIxb(existing) },
					importer.generalConflictSet.getCurrentObjectID(), false);
			importer.generalConflictSet.addConflict(IXBConflictType.DEFAULT_IXB_CONFLICT, conflict, element, importer, null);
		}
	}
}
