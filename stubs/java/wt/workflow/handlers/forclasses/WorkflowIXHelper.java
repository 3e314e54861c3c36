// Stand-in for the platform's workflow import/export helper: the workflow process template an element names by name and container
// path (objectContainerPath): its latest iteration, or with latestOnly false any stored iteration of that name there; a
// template's import priority (after the sub-process templates it runs), its node and object info, folder, the old-id to
// new-object cache and the conflicts of its container and of the containers of its sub-process templates.
package wt.workflow.handlers.forclasses;

import java.util.Enumeration;

import wt.access.AccessControlHelper;
import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.facade.ixb.IxbElement;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.folder.Folder;
import wt.folder.FolderHelper;
import wt.inf.container.ContainerPathException;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.bac.BACIXHandlerIfc;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.org.WTPrincipal;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.workflow.definer.WfDefinerHelper;
import wt.workflow.definer.WfProcessTemplate;
import wt.workflow.definer.WfProcessTemplateMaster;

public class WorkflowIXHelper {
	/** One more than the highest priority of the sub-process templates the template runs; 0 when it runs none. */
	public static int getAdditionalPriority(WfProcessTemplate template) throws WTException {
		int priority = 0;
		for (ObjectReference ref : template.getSubProcessTemplates()) {
			Persistable sub = ref.getObject();
			WfProcessTemplate subTemplate = sub instanceof WfProcessTemplateMaster
					? WfDefinerHelper.service.getLatestIteration((WfProcessTemplateMaster) sub) : (WfProcessTemplate) sub;
			priority = Math.max(priority, getAdditionalPriority(subTemplate) + 1);
		}
		return priority;
	}

	/** The container the element's objectContainerPath names; null when it names none. */
	public static WTContainerRef readContainerPath(IxbElement element) throws WTException {
		String path = element.getValue("objectContainerPath");
		try {
			return path == null ? null : WTContainerHelper.service.getByPath(path);
		} catch (ContainerPathException e) {
			return null;
		}
	}

	/** The template of that name in the container of that path: the iteration of that identifier, or the latest when none is given. */
	public static Persistable findByIdentity(String name, String containerPath, String iteration) throws WTException {
		QuerySpec qs = new QuerySpec(WfProcessTemplate.class);
		qs.appendWhere(new SearchCondition(WfProcessTemplate.class, "name", SearchCondition.EQUAL, name), new int[] { 0 });
		for (QueryResult qr = PersistenceHelper.manager.find(qs); qr.hasMoreElements();) {
			WfProcessTemplate template = (WfProcessTemplate) qr.nextElement();
			if (template.getContainerReference() != null && containerPath.equals(WTContainerHelper.getPath(template.getContainerReference()))
					&& (iteration == null ? template.isLatestIteration() : iteration.equals(template.getIterationIdentifier().getValue()))) {
				return template;
			}
		}
		return null;
	}

	/** The node info of the template (WfNodeTemplateInfo: enabled). */
	public static Persistable importWfNodeTemplateAttribute(WfProcessTemplate template, IxbElement element, Importer importer) throws WTException {
		if (element != null) {
			template.setEnabled(Boolean.parseBoolean(element.getValue("enabled")));
		}
		return template;
	}

	/** The object info of the template (WfTemplateObjectInfo: name, description). */
	public static Persistable importWfTemplateObjectAttribute(WfProcessTemplate template, IxbElement element, Importer importer) throws WTException {
		if (element != null) {
			template.setName(element.getValue("name"));
			template.setDescription(element.getValue("description"));
		}
		return template;
	}

	public static Folder getFolder(WTContainerRef containerRef, String folderPath) throws WTException {
		return FolderHelper.service.getFolder(folderPath, containerRef);
	}

	/** Records the stored object as the new object of the element's old local id. */
	public static void putNewObjectByOldObjectId(Persistable object, IxbElement element, String oldLocalId, Importer importer) throws WTException {
		((ExpImpForLocalIdAttr) importer.attributeExporterImporterManager.getAttributeExporterImporter(ExpImpForLocalIdAttr.class))
				.rememberNewObjectInfoForOldObjectId(object, true, oldLocalId, importer);
	}

	/**
	 * The container of the path; when none, a CONTAINER_DOES_NOT_EXIST conflict. The principal's read access to each
	 * container is checked once (the set holds the containers checked).
	 */
	public static WTContainer checkConflictForContainer(WTHashSet checked, IxbElement element, Importer importer, String identity,
			WTPrincipal principal, String containerPath) throws WTException {
		WTContainerRef containerRef;
		boolean enforced = SessionServerHelper.manager.setAccessEnforced(false);
		try {
			containerRef = readContainerPath(element.getElement("WfProcessTemplateMaster"));
		} finally {
			SessionServerHelper.manager.setAccessEnforced(enforced);
		}
		if (containerRef == null) {
			containerMissing(element, importer, identity, containerPath);
			return null;
		}
		WTContainer container = containerRef.getReferencedContainer();
		if (checked.add(container) && !AccessControlHelper.manager.hasAccess(principal, container, AccessPermission.READ)) {
			importer.generalConflictSet.addConflict(IXBConflictType.NO_READ_ACCESS_TO_CONTAINER, new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
					"NO_READ_ACCESS_TO_CONTAINER", new Object[] {}, null, null, identity, true), element, importer, null);
			AccessControlServerHelper.manager.logNotAuthorized(container, principal, AccessPermission.READ);
		}
		return container;
	}

	/** A CONTAINER_DOES_NOT_EXIST conflict for each sub-process template whose container is not in this system. */
	public static void checkConflictsForSecondaryObjects(IxbElement element, Importer importer, BACIXHandlerIfc handler) throws WTException {
		String identity = BACIXBHelper.getIdentityFromElement(element, handler.getSelectorForIdentityDelegate());
		for (Enumeration subs = element.getElements("WfSubProcessTemplate"); subs.hasMoreElements();) {
			IxbElement sub = (IxbElement) subs.nextElement();
			if (readContainerPath(sub) == null) {
				containerMissing(element, importer, identity, sub.getValue("objectContainerPath"));
			}
		}
	}

	private static void containerMissing(IxbElement element, Importer importer, String identity, String path) throws WTException {
		importer.generalConflictSet.addConflict(IXBConflictType.CONTAINER_DOES_NOT_EXIST, new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
				"CONTAINER_DOES_NOT_EXIST", new Object[] { path }, "objectContainerPath", path, identity, true), element, importer, null);
	}

	public static Persistable getContainerTemplateByInfo(IxbElement element, Importer importer, boolean latestOnly) throws WTException {
		String path = element.getValue("objectContainerPath");
		QuerySpec qs = new QuerySpec(WfProcessTemplate.class);
		qs.appendWhere(new SearchCondition(WfProcessTemplate.class, "name", SearchCondition.EQUAL, element.getValue("name")), new int[] { 0 });
		Persistable found = null;
		for (QueryResult qr = PersistenceHelper.manager.find(qs); qr.hasMoreElements();) {
			WfProcessTemplate template = (WfProcessTemplate) qr.nextElement();
			if (path != null && (template.getContainerReference() == null || !path.equals(WTContainerHelper.getPath(template.getContainerReference())))) {
				continue;
			}
			if (template.isLatestIteration()) {
				return template;
			}
			if (!latestOnly) {
				found = template;
			}
		}
		return found;
	}
}
