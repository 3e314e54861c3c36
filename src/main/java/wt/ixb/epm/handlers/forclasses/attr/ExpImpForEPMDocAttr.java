/*
 * Maps the authoring application version between an EPMDocument and its element. Export writes two
 * values, and both the conflict check and import look the pair up with findVersion. On import, a
 * miss goes through resolveConflictOrThrowException. addConflict and
 * resolveConflictOrThrowException build the same key from context, reason and next action, so a
 * resolution recorded for the checked conflict is found again on import. The ignore flag is
 * instance state: the resolution step sets it and importAttribute reads it right after, so these
 * two calls must stay in that order on one instance.
 */
package wt.ixb.epm.handlers.forclasses.attr;

import java.util.HashMap;

import wt.epm.EPMAuthoringAppVersion;
import wt.epm.EPMDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.ixb.conflictFramework.conflictResolution.IXConflictHelper;
import wt.ixb.conflictFramework.conflictResolution.IXReferenceConflict;
import wt.ixb.conflictFramework.conflictResolution.IXReferenceConflictResolution;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

/**
 * The authoring application version of an EPMDocument: written as application and version, found
 * again among the stored versions on import. A version the target does not hold is a conflict
 * (context: the document, reason: the missing version, next action: the resolution offered),
 * filed under EPMDocument; a resolution handed in for it creates the version, ignores the attribute
 * or ignores the conflict.
 */
public class ExpImpForEPMDocAttr extends AttributeExporterImporterTemplate {
	/**
	 * Paths of the two values inside the element; export, conflict check, import and reason all
	 * read them, so all four must use the same paths.
	 */
	private static final String APPLICATION = "authoringAppVersion/authoringApplication";
	private static final String VERSION = "authoringAppVersion/versionString";

	/**
	 * Set by resolveConflictOrThrowException when the resolution is to skip this attribute;
	 * importAttribute clears it before each resolution so an earlier element's choice does not
	 * carry over.
	 */
	private boolean ignore;

	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	@Override
	public void exportAttribute(Object ob, IxbElement element, Exporter exporter) throws WTException {
		EPMAuthoringAppVersion version = ((EPMDocument) ob).getAuthoringAppVersion();
		// A document without a version writes nothing; import then finds no application value and
		// returns the document unchanged.
		if (version != null) {
			element.addValue(APPLICATION, version.getAuthoringApplication());
			element.addValue(VERSION, version.getVersionString());
		}
	}

	@Override
	public void checkConflictForAttribute(Object ob, IxbElement element, Importer importer) throws WTException {
		String application = element.getValue(APPLICATION);
		// Only a named application with no stored match is a conflict; an element without an
		// application is never checked.
		if (application != null && findVersion(application, element.getValue(VERSION)) == null) {
			addConflict(context(ob), reason(element), nextAction(), EPMAuthoringAppVersion.class.getName(), importer);
		}
	}

	@Override
	public Object importAttribute(Object ob, IxbElement element, Importer importer) throws WTException {
		String application = element.getValue(APPLICATION);
		if (application == null) {
			return ob;
		}
		EPMDocument doc = (EPMDocument) ob;
		EPMAuthoringAppVersion version = findVersion(application, element.getValue(VERSION));
		if (version == null) {
			// Cleared first because the flag lives on the handler and may still hold the choice
			// made for an earlier element.
			setIgnore(false);
			// Throws when no resolution was chosen; otherwise the resolution either sets the
			// ignore flag or runs the resolver.
			resolveConflictOrThrowException(context(ob), reason(element), nextAction(), ob, element, importer);
			if (ignore) {
				return ob;
			}
			// Looked up again because the resolver that just ran may have stored the missing
			// version.
			version = findVersion(application, element.getValue(VERSION));
		}
		doc.setAuthoringAppVersion(version);
		return doc;
	}

	private static String context(Object ob) throws WTException {
		return IxbHndHelper.getDisplayIdentityForIxb(ob);
	}

	private static String reason(IxbElement element) throws WTException {
		// Example: application A and version 2 give "A 2"; a missing version gives "A null"
		// through string concatenation.
		return element.getValue(APPLICATION) + " " + element.getValue(VERSION);
	}

	private static String nextAction() {
		return IXReferenceConflictResolution.CREATE_OBJECT.toString();
	}

	/**
	 * Queries by application alone and compares the version string in memory, so a null version
	 * string matches only a stored null version; the first match in query order wins, and no match
	 * gives null.
	 */
	protected static EPMAuthoringAppVersion findVersion(String application, String versionString) throws WTException {
		QuerySpec spec = new QuerySpec(EPMAuthoringAppVersion.class);
		spec.appendWhere(new SearchCondition(EPMAuthoringAppVersion.class, "authoringApplication", SearchCondition.EQUAL, application), 0);
		QueryResult qr = PersistenceHelper.manager.find(spec);
		while (qr.hasMoreElements()) {
			EPMAuthoringAppVersion version = (EPMAuthoringAppVersion) qr.nextElement();
			if (versionString == null ? version.getVersionString() == null : versionString.equals(version.getVersionString())) {
				return version;
			}
		}
		return null;
	}

	protected void addConflict(String context, String reason, String nextAction, String targetClass, Importer importer)
			throws WTException {
		// The key is context, reason and next action joined with no separator;
		// resolveConflictOrThrowException must build it the same way to find the resolution
		// recorded here.
		IXConflictHelper.addConflict(EPMDocument.class, context + reason + nextAction, IXReferenceConflict.OBJECT_NOT_FOUND,
				new IXReferenceConflictResolution[] { IXReferenceConflictResolution.CREATE_OBJECT },
				IXReferenceConflictResolution.CREATE_OBJECT, "wt.ixb.conflictFramework.conflictResolution.IXConflictMessgRB", "7",
				new Object[] { context, reason, nextAction, targetClass });
	}

	/**
	 * Carries out the resolution handed in for the missing version; without one the conflict is
	 * thrown. True when a resolver ran.
	 */
	protected boolean resolveConflictOrThrowException(String context, String reason, String nextAction, Object theObject,
			IxbElement targetElement, Importer importer) throws WTException {
		// Same key as addConflict, so a resolution chosen for the checked conflict is found here.
		String key = context + reason + nextAction;
		IXReferenceConflictResolution resolution = IXConflictHelper.getResolution(EPMDocument.class, key, IXReferenceConflict.OBJECT_NOT_FOUND);
		if (resolution == null) {
			// With no resolution on record, the conflict is added and thrown, so importAttribute
			// does not continue.
			IXConflictHelper.addConflictAndThrowException(EPMDocument.class, key, IXReferenceConflict.OBJECT_NOT_FOUND,
					new IXReferenceConflictResolution[] { IXReferenceConflictResolution.CREATE_OBJECT },
					IXReferenceConflictResolution.CREATE_OBJECT, "wt.ixb.conflictFramework.conflictResolution.IXConflictMessgRB", "7",
					new Object[] { context, reason, nextAction, EPMAuthoringAppVersion.class.getName() });
		} else if (resolution.equals(IXReferenceConflictResolution.IGNORE_IMPORT_OF_ATTRIBUTE)) {
			setIgnore(true);
		} else if (!resolution.equals(IXReferenceConflictResolution.IGNORE_CONFLICT)) {
			HashMap values = new HashMap();
			values.put("object", theObject);
			IXConflictHelper.resolve(EPMDocument.class, key, IXReferenceConflict.OBJECT_NOT_FOUND, targetElement, importer, values);
			return true;
		}
		// Both ignore choices end here; only the ignore flag tells them apart.
		return false;
	}
}
