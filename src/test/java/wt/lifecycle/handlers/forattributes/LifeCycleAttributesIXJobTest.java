/*
 * Round-trips the parts of a lifecycle template through their attribute handlers: the master, a
 * phase template with a principal and an actor role for REVIEWER, a workflow, an ad hoc ACL spec
 * and a default criterion, and a phase succession between two phases. Export writes each part
 * through its handler into one document under the BAC context, which is stored as XML. Import
 * parses that XML and applies each handler to a new, empty object, with the master inside a
 * transaction and the succession through the batch import. The assertions compare imported values
 * with the originals, following links from the imported phase template for the ACL spec and the
 * criterion.
 */
package wt.lifecycle.handlers.forattributes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.access.AccessPermission;
import wt.access.AdHocAclSpec;
import wt.facade.ixb.IxbDocument;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainerRef;
import wt.inf.container.WTContainerServerHelper;
import wt.ixb.clientAccess.ExportImportFormatType;
import wt.ixb.clientAccess.IXBExpImpStatus;
import wt.ixb.publicforapps.ApplicationExportHandlerTemplate;
import wt.ixb.publicforapps.ApplicationImportHandlerForXml;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.lifecycle.AdHocAclLink;
import wt.lifecycle.Criterion;
import wt.lifecycle.DefaultCriterion;
import wt.lifecycle.LifeCycleTemplateMaster;
import wt.lifecycle.PhaseSuccession;
import wt.lifecycle.PhaseTemplate;
import wt.lifecycle.State;
import wt.lifecycle.Transition;
import wt.method.MethodContext;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.pom.Transaction;
import wt.project.ActorRole;
import wt.project.Role;
import wt.workflow.definer.WfProcessTemplate;
import wt.services.PartServices;

/**
 * A lifecycle template's master, phase template (roles, workflow, ad hoc ACL spec,
 * criterion) and phase succession are written by their attribute handlers and read back into new
 * objects of the target system.
 */
class LifeCycleAttributesIXJobTest {
	@RegisterExtension
	static final PartServices services = new PartServices("6000").asAdministrator();

	@Test
	void templateAttributesExportedAndImported() throws Exception {
		new MethodContext(null, null);
		OrgContainer org = (OrgContainer) PersistenceHelper.manager.store(OrgContainer.newOrgContainer("IX Org", WTContainerServerHelper.service.createExchange()));
		WTContainerRef orgRef = WTContainerRef.newWTContainerRef(org);
		// alice is stored first so the principal exported for REVIEWER can be matched to an
		// existing user on import.
		WTUser alice = (WTUser) PersistenceHelper.manager.store(WTUser.newWTUser("alice"));
		WfProcessTemplate flow = new WfProcessTemplate();
		flow.setName("Phase Flow");
		flow.setContainerReference(orgRef);
		flow = (WfProcessTemplate) PersistenceHelper.manager.store(flow);

		LifeCycleTemplateMaster master = LifeCycleTemplateMaster.newLifeCycleTemplateMaster();
		master.setName("Release");
		master.setSupportedClass("wt.part.WTPart");
		master.setContainerReference(orgRef);
		master = (LifeCycleTemplateMaster) PersistenceHelper.manager.store(master);
		PhaseTemplate review = PhaseTemplate.newPhaseTemplate();
		review.setName("Review");
		review.setPhaseState(State.toState("INWORK"));
		review.setPhaseWorkflowId(flow);
		// REVIEWER gets both a principal and the actor role CREATOR; import must restore both.
		review.addPrincipal(Role.toRole("REVIEWER"), alice);
		review.addActorRole(Role.toRole("REVIEWER"), ActorRole.toActorRole("CREATOR"));
		review = (PhaseTemplate) PersistenceHelper.manager.store(review);
		AdHocAclSpec spec = AdHocAclSpec.newAdHocAclSpec();
		spec.setRolePermissions(Role.toRole("REVIEWER"), List.of(AccessPermission.READ, AccessPermission.MODIFY));
		// The ACL spec reaches the phase template only through this stored link, which import must
		// rebuild for the expand below.
		PersistenceHelper.manager.store(AdHocAclLink.newAdHocAclLink(review, (AdHocAclSpec) PersistenceHelper.manager.store(spec)));
		Criterion criterion = Criterion.newCriterion();
		criterion.setAssertion("documents attached");
		criterion.setSatisfied(true);
		// The criterion is likewise attached by a stored DefaultCriterion link.
		PersistenceHelper.manager.store(DefaultCriterion.newDefaultCriterion(review, (Criterion) PersistenceHelper.manager.store(criterion)));
		PhaseTemplate released = PhaseTemplate.newPhaseTemplate();
		released.setName("Released");
		released.setPhaseState(State.toState("RELEASED"));
		released = (PhaseTemplate) PersistenceHelper.manager.store(released);
		// Succession from Review to Released, named by the PROMOTE transition.
		PhaseSuccession promote = PhaseSuccession.newPhaseSuccession(review, released);
		promote.setName(Transition.toTransition("PROMOTE"));
		promote = (PhaseSuccession) PersistenceHelper.manager.store(promote);

		// The handler writes to a temporary jar under target in WNC format; only the in-memory
		// document's XML is used afterwards.
		ApplicationExportHandlerTemplate exportHandler = new ApplicationExportHandlerTemplate(new IXBExpImpStatus(),
				Files.createTempFile(Path.of("target"), "lct", ".jar").toFile(), ExportImportFormatType.WNC_FORMAT);
		Exporter exporter = IxbHelper.newExporter(exportHandler, orgRef, null, null);
		exporter.getContextData().setIXApplicationContext(IXApplicationContext.BAC);
		IxbDocument document = IxbHelper.newIxbDocument(exporter, "LifeCycleTemplate");
		IxbHndHelper.exportAttribute(ExpImpForLifeCycleTemplateMasterAttr.class, master, document, exporter);
		// The container path is added next to the master's exported attributes as
		// objectContainerPath.
		document.getElement("LifeCycleTemplateMaster").addValue("objectContainerPath", IxbHndHelper.getPathOfContainer(orgRef));
		// The phase template and the succession each get their own element, which import later
		// finds by name.
		IxbHndHelper.exportAttribute(ExpImpForPhaseTemplateAttr.class, review, document.addElement("PhaseTemplate"), exporter);
		IxbHndHelper.exportAttribute(ExpImpForPhaseSuccessionAttr.class, promote, document.addElement("PhaseSuccession"), exporter);
		// store returns the document as an XML string, which is read back below.
		String xml = document.store("");

		IxbDocument read = IxbHelper.newIxbDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), false);
		Importer importer = IxbHelper.newImporter(new ApplicationImportHandlerForXml(new IXBExpImpStatus(), null, ExportImportFormatType.WNC_FORMAT, false),
				orgRef, null, null, false, false);
		importer.getContextData().setIXApplicationContext(IXApplicationContext.BAC);
		// The master import runs inside a transaction that is committed before its values are
		// checked.
		Transaction trx = new Transaction();
		trx.start();
		LifeCycleTemplateMaster importedMaster = (LifeCycleTemplateMaster) IxbHndHelper.importAttribute(ExpImpForLifeCycleTemplateMasterAttr.class,
				LifeCycleTemplateMaster.newLifeCycleTemplateMaster(), read.getElement("LifeCycleTemplateMaster"), importer);
		trx.commit();
		// Name, supported class and container come back as exported.
		assertEquals(List.of("Release", "wt.part.WTPart", orgRef), List.of(importedMaster.getName(), importedMaster.getSupportedClass(), importedMaster.getContainerReference()));

		PhaseTemplate imported = (PhaseTemplate) IxbHndHelper.importAttribute(ExpImpForPhaseTemplateAttr.class, PhaseTemplate.newPhaseTemplate(),
				read.getElement("PhaseTemplate"), importer);
		// The imported phase keeps the name and state and points at the same stored workflow
		// template.
		assertEquals(List.of("Review", State.toState("INWORK"), flow), List.of(imported.getName(), imported.getPhaseState(), imported.getPhaseWorkflowId()));
		assertEquals(List.of(WTPrincipalReference.newWTPrincipalReference(alice)), Collections.list(imported.getPrincipals(Role.toRole("REVIEWER"))));
		assertEquals(List.of(ActorRole.toActorRole("CREATOR")), Collections.list(imported.getActorRoleTarget(Role.toRole("REVIEWER"))));
		// expand follows the AdHocAclLink from the imported phase template, so import must have
		// stored both the spec and its link.
		AdHocAclSpec importedSpec = (AdHocAclSpec) PersistenceServerHelper.manager.expand(imported, "aclSpec", AdHocAclLink.class, true).nextElement();
		assertEquals(List.of(AccessPermission.READ, AccessPermission.MODIFY), Collections.list(importedSpec.getRolePermissions(Role.toRole("REVIEWER"))));
		// The criterion is likewise found through the DefaultCriterion link, with assertion and
		// satisfied flag intact.
		Criterion importedCriterion = (Criterion) PersistenceServerHelper.manager.expand(imported, "criteria", DefaultCriterion.class, true).nextElement();
		assertEquals(List.of("documents attached", true), List.of(importedCriterion.getAssertion(), importedCriterion.isSatisfied()));
		// Importing the principal leaves no PRINCIPAL_REF_CREATE_IF_NEEDED entry in the importer's
		// general context.
		assertFalse(importer.generalContext.containsKey("PRINCIPAL_REF_CREATE_IF_NEEDED"));

		List<IxbHndHelper.ElementObjectPair> successions = new ArrayList<>();
		// Each pair ties the succession element to a new succession from the imported phase to the
		// original Released phase.
		successions.add(new IxbHndHelper.ElementObjectPair(read.getElement("PhaseSuccession"), PhaseSuccession.newPhaseSuccession(imported, released)));
		IxbHndHelper.importAttributeBatch(ExpImpForPhaseSuccessionAttr.class, successions, importer);
		// The batch import sets the name on the paired object itself, so PROMOTE is read back from
		// the list entry.
		assertEquals(Transition.toTransition("PROMOTE"), ((PhaseSuccession) successions.get(0).object).getName());
	}
}
