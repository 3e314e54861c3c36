/*
 * Reports an unresolved reference met while restoring an EPM document attribute as an
 * OBJECT_NOT_FOUND conflict filed under EPMAuthoringAppVersion, offering CREATE_OBJECT as both the
 * only and the default choice. Both overrides build the conflict key the same way, by joining
 * context, reason and nextAction. addConflict only records the conflict.
 * resolveConflictOrThrowException first looks up any resolution stored under that key. It then
 * raises the conflict, marks the attribute as ignored, or hands the document to the helper to
 * resolve.
 */
package wt.ixb.archive.epm.handlers.forclasses.attr;

import java.util.HashMap;

import wt.epm.EPMAuthoringAppVersion;
import wt.epm.EPMDocument;
import wt.facade.ixb.IxbElement;
import wt.ixb.archive.AttributeArchiverRestorer;
import wt.ixb.conflictFramework.conflictResolution.IXConflictHelper;
import wt.ixb.conflictFramework.conflictResolution.IXReferenceConflict;
import wt.ixb.conflictFramework.conflictResolution.IXReferenceConflictResolution;
import wt.ixb.epm.handlers.forclasses.attr.ExpImpForEPMDocAttr;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

public class ArchiveRestoreForEPMDocAttr extends ExpImpForEPMDocAttr implements AttributeArchiverRestorer {
	
	@Override
	protected void addConflict(String context, String reason, String nextAction, String targetClass, Importer importer)
			throws WTException {
		// The key is a plain join with no separator, so "ab" + "c" + "d" and "a" + "bc" + "d" both
		// give "abcd". Here targetClass is the fourth message argument.
		IXConflictHelper.addConflict(EPMAuthoringAppVersion.class, context + reason + nextAction,
				IXReferenceConflict.OBJECT_NOT_FOUND,
				new IXReferenceConflictResolution[] { IXReferenceConflictResolution.CREATE_OBJECT },
				IXReferenceConflictResolution.CREATE_OBJECT,
				"wt.ixb.conflictFramework.conflictResolution.IXConflictMessgRB", "7",
				new Object[] { context, reason, nextAction, targetClass });
	}
	
	@Override
	protected boolean resolveConflictOrThrowException(String context, String reason, String nextAction, Object theObject,
			IxbElement targetElement, Importer importer) throws WTException {
		// Stays false unless the helper's resolve path runs, so both ignore outcomes report the
		// conflict as unresolved.
		boolean conflictResolved = false;
		// The cast runs before the lookup, so a non-EPMDocument argument fails with
		// ClassCastException even when no resolution exists.
		EPMDocument tObject = (EPMDocument) theObject;
		
		// The key must be built exactly as in addConflict, or a resolution chosen for that
		// conflict is not found here.
		IXReferenceConflictResolution resolution = IXConflictHelper.getResolution(EPMAuthoringAppVersion.class,
				context + reason + nextAction, IXReferenceConflict.OBJECT_NOT_FOUND);
		
		if (resolution == null) {
			// The current object's ID takes the place of the target class as the fourth message
			// argument.
			String objId = importer.generalConflictSet.getCurrentObjectID();
			IXConflictHelper.addConflictAndThrowException(EPMAuthoringAppVersion.class, context + reason + nextAction,
					IXReferenceConflict.OBJECT_NOT_FOUND,
					new IXReferenceConflictResolution[] { IXReferenceConflictResolution.CREATE_OBJECT },
					IXReferenceConflictResolution.CREATE_OBJECT,
					"wt.ixb.conflictFramework.conflictResolution.IXConflictMessgRB", "7",
					new Object[] { context, reason, nextAction, objId });
		} else if (resolution.equals(IXReferenceConflictResolution.IGNORE_IMPORT_OF_ATTRIBUTE)) {
			// Sets the inherited ignore flag and returns false without calling the helper.
			setIgnore(true);
		} else if (!resolution.equals(IXReferenceConflictResolution.IGNORE_CONFLICT)) {
			// The helper receives the document under the key "object".
			HashMap conflictVaules = new HashMap();
			conflictVaules.put("object", tObject);
			IXConflictHelper.resolve(EPMAuthoringAppVersion.class, context + reason + nextAction,
					IXReferenceConflict.OBJECT_NOT_FOUND, targetElement, importer, conflictVaules);
			conflictResolved = true;
		}
		
		return conflictResolved;
	}
}
