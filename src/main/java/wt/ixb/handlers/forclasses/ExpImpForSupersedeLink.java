/*
 * Exports and imports supersede links, each connecting a superseded Mastered object (role A) to a
 * superseding one (role B). On export, the handler writes the local id first, then a ufid and a
 * container path for each end. Those values sit under the same tags that getLinkRoleATag and
 * getLinkRoleBTag return. On import, the inherited link handling calls these overrides: one
 * resolves each end by its tag as a Mastered object, one builds the link from the two ends, and
 * one logs a warning when a link is ignored. Links with missing ends are reported this way rather
 * than rejected by isDanglingLinkAllowed.
 */
package wt.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;
import java.util.Map;

import wt.enterprise.Master;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.inf.container.WTContained;
import wt.introspection.ClassDisplayName;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ExpImpForLinkObject;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.supersede.SupersedeLink;
import wt.ufid.Federatable;
import wt.util.WTContext;
import wt.util.WTException;
import wt.vc.Mastered;

/**
 * Export/Import handler for the SupersedeLink.
 */
@ExportableType(handlerType = "Class", className = SupersedeLink.class, superClass = ExpImpForLinkObject.class, generateCode = false, rootTag = "SupersedeLink")
public class ExpImpForSupersedeLink extends _ExpImpForSupersedeLink {

	@Override
	protected String getRootTag() {
		// Same value as the rootTag in the ExportableType annotation above.
		return "SupersedeLink";
	}

	@Override
	protected void exportAttributes(Object object, IxbDocument doc,
			Exporter exporter) throws WTException {
		// The cast assumes the framework passes only SupersedeLink objects to this handler; any
		// other type throws ClassCastException here.
		SupersedeLink link = (SupersedeLink) object;

		//start with localId
		IxbHndHelper.exportAttribute(ExpImpForLocalIdAttr.class, link, doc, exporter);

		// role A
		// superseded object
			Federatable objectA = (Federatable)link.getSuperseded();
			// Each end is cast to Federatable for its ufid and to WTContained for its container
			// path, so both ends must implement both interfaces.
			String ufidA = IxbHndHelper.getUfidString(objectA, exporter);
			String objectAContainerPath = IxbHndHelper
					.getPathOfContainer(((WTContained)objectA).getContainerReference());
			// The "superseded/ObjectReference" prefix equals getLinkRoleATag, so import looks up
			// role A under the same element that export writes.
			doc.addValue("superseded/ObjectReference/ufid", ufidA);
			IxbHndHelper.exportContainerPathAttribute(exporter, doc, "superseded/ObjectReference/objectContainerPath", objectAContainerPath);
		// role B
		// superseding object
			Federatable objectB = (Federatable) link.getSuperseding();

			String ufidB = IxbHndHelper.getUfidString(objectB, exporter);
			String objectBContainerPath = IxbHndHelper
					.getPathOfContainer(((WTContained)objectB).getContainerReference());
			
			// Mirrors role A under "superseding/ObjectReference", which is the value
			// getLinkRoleBTag returns.
			doc.addValue("superseding/ObjectReference/ufid", ufidB);
			IxbHndHelper.exportContainerPathAttribute(exporter, doc, "superseding/ObjectReference/objectContainerPath", objectBContainerPath );

	}

	@Override
	public Object importObjectAttributes(Object obj, IxbElement el,
			Importer importer) throws WTException {
		// Adds nothing; it only delegates to the inherited implementation.
		return super.importObjectAttributes(obj, el, importer);
	}

	@Override
	public int getImportPriority() throws WTException {
		return 80;
	}

	/**
	 * Log user warning with ignore for dangling link.
	 * Override this method to customize for custom links.
	 *
	 * @throws WTException
	 */
	@Override
	protected void logWarningMessageForDanglingLinks(Persistable roleA, Persistable roleB)
			throws WTException {
		// The class name is localized with the current context locale so the warnings read in the
		// user's language.
		String userFriendlyClassName= new ClassDisplayName(
				SupersedeLink.class.getName())
				.getLocalizedMessage(WTContext.getContext().getLocale());
		// When both ends are missing, one message covers both. Otherwise the first non-null
		// Mastered end is named by its display identity. A non-null end that is not Mastered
		// produces no warning.
		if(roleA==null && roleB==null)
			LogHelper.userWarning("REL_IGNORED_BOTH_ENDS_MISSING",
					new Object[] { userFriendlyClassName });
		else if(roleA!=null && roleA instanceof Mastered){
			// The makeSureItIsMaster result is cast to Master to reach getDisplayIdentity.
			LogHelper.userWarning("REL_IGNORED_MISSING_OTHER_END",
					new Object[] { ((Master) IxbHndHelper.makeSureItIsMaster(roleA)).getDisplayIdentity().toString(), userFriendlyClassName });
		}
		else if(roleB!=null && roleB instanceof Mastered){
			LogHelper.userWarning("REL_IGNORED_MISSING_OTHER_END",
					new Object[] { ((Master) IxbHndHelper.makeSureItIsMaster(roleB)).getDisplayIdentity().toString(), userFriendlyClassName });
		}
	}

	@Override
	protected Class getLinkClass() {
		return SupersedeLink.class;
	}

	@Override
	protected String getLinkRoleATag() {
		return "superseded/ObjectReference";
	}

	@Override
	protected String getLinkRoleBTag() {
		return "superseding/ObjectReference";
	}

	@Override
	protected LinkStoreOwnershipType getLinkStoreOwnershipType() {
		return LinkStoreOwnershipType.NONE;
	}

	@Override
	protected boolean isDanglingLinkAllowed(IxbElement element, Importer importer) {
		// Returns true whatever the element or importer, so missing ends never fail this check.
		return true;
	}

	/**
	 * Resolves the superseded Mastered end of the link.
	 */
	@Override
	protected Map<IxbElement, Persistable> getRoleAObject(
			List<IxbElement> elements, Importer importer) throws WTException {
		// Uses the role A tag written by exportAttributes, and asks for Mastered.class, which
		// matches the cast in createLinkObject.
		return IxbHndHelper.getEndOftheLink(elements, importer, getLinkRoleATag(), true, Mastered.class);
	}

	/**
	 * Resolves the superseding Mastered end of the link.
	 */
	@Override
	protected Map<IxbElement, Persistable> getRoleBObject(
			List<IxbElement> elements, Importer importer) throws WTException {
		return IxbHndHelper.getEndOftheLink(elements, importer, getLinkRoleBTag(), true, Mastered.class);
	}

	@Override
	protected Object createLinkObject(IxbElement excludedElement, Importer importer,
			Persistable resolvedA, Persistable resolvedB) throws WTException {
		SupersedeLink objectToCreate = null;
		try {
			// The casts rely on getRoleAObject and getRoleBObject resolving ends as Mastered.
			objectToCreate = SupersedeLink.newSupersedeLink((Mastered)resolvedA, (Mastered)resolvedB);
		}
        catch (Exception ex) {
        		// On any creation failure, both object identifiers are logged through devExc, and
        		// the method falls through to return null.
        		String superseded = resolvedA.getPersistInfo().getObjectIdentifier().toString();
        		String superseding = resolvedB.getPersistInfo().getObjectIdentifier().toString();
            LogHelper.devExc(ex, "ExpImpForSupersedeLink: could not create a SupersedeLink; " +
            		"superseded=<" + superseded + ">, " +
            		"superseding=<" + superseding + ">");
        }
		// Null when newSupersedeLink threw.
		return objectToCreate;
	}

}
