/*
 * Drives the lifecycle-template delete-tracking delegates, the delete record type, the report
 * delegate, the spec processor, the collection delegate and the delete processor against stored
 * containers, templates, phase links and workflow templates. The helpers template, link, workflow
 * and systemTemplate store whole object graphs in one call. A tracking delegate turns a PRE_REMOVE
 * event into a map from each removed object to a record that holds the container path and the
 * identifiers of the template and its workflows. Stored template records are found again through
 * recordQuery by container path and name. The last test collects through a spec, then deletes with
 * conflict resolutions set beforehand.
 */
package wt.lifecycle.bac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.ptc.windchill.bac.BACCollectionSpec;
import com.ptc.windchill.bac.BACDeleteInfo;
import com.ptc.windchill.bac.BACRawCollectionSpec;
import com.ptc.windchill.bac.delete.conflict.resolution.DeleteResolution;
import com.ptc.windchill.bac.delete.conflict.type.DeleteConflictType;
import com.ptc.windchill.bac.specfile.jaxb.BACSpec;
import com.ptc.windchill.bac.CollectionCategory;

import wt.conflict.ConflictElement;
import wt.conflict.ConflictResolution;
import wt.conflict.ConflictServerHelper;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceManagerEvent;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fedInfra.FederationActionRequest;
import wt.folder.Cabinet;
import wt.folder.CabinetReference;
import wt.inf.container.WTContainerHelper;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.lifecycle.LifeCycleTemplateReference;
import wt.part.WTPart;
import wt.vc.wip.WorkInProgressState;
import wt.workflow.definer.bac.BACWfTemplateDeleteRecord;
import wt.inf.container.ExchangeContainer;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.inf.container.WTContainerServerHelper;
import wt.lifecycle.PhaseLink;
import wt.lifecycle.PhaseTemplate;
import wt.lifecycle.State;
import wt.workflow.definer.WfProcessDefinition;
import wt.workflow.definer.WfProcessTemplate;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.lifecycle.LifeCycleTemplate;
import com.ptc.windchill.bac.BACDeleteRecord;
import wt.lifecycle.LifeCycleTemplateMaster;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTPropertyVetoException;
import wt.services.PartServices;

/**
 * Deleting a phase link of an advanced template or a template is tracked from the PRE_REMOVE event; a
 * deleted lifecycle template's delete record is found by container path and name; the report rows
 * of a change name templates, delete records and workflow templates. A change's spec collects the
 * latest System cabinet templates with their workflows and the delete records with their workflows'
 * records; deleting templates in use or checked out meets conflicts, resolved before the delete.
 */
class LifeCycleDeleteRecordJobTest {
	@RegisterExtension
	static final PartServices services = new PartServices("6000|7000|7005|7020").asAdministrator();

	/**
	 * Stores a phase template whose state is the upper-cased phase name, so Review gives REVIEW,
	 * and links it to the template; a null workflow leaves the phase without one.
	 */
	private static PhaseLink link(LifeCycleTemplate template, String phase, WfProcessDefinition workflow) throws Exception {
		PhaseTemplate phaseTemplate = PhaseTemplate.newPhaseTemplate();
		phaseTemplate.setName(phase);
		phaseTemplate.setPhaseState(State.toState(phase.toUpperCase()));
		phaseTemplate.setPhaseWorkflowId(workflow);
		phaseTemplate = (PhaseTemplate) PersistenceHelper.manager.store(phaseTemplate);
		return (PhaseLink) PersistenceHelper.manager.store(PhaseLink.newPhaseLink(template, phaseTemplate));
	}

	/**
	 * Stores a master for wt.part.WTPart, then a template of that master; both carry the
	 * container, from which records later take their container path, and basic marks the template
	 * as basic or advanced.
	 */
	private static LifeCycleTemplate template(String name, boolean basic, WTContainerRef container) throws Exception {
		LifeCycleTemplateMaster master = LifeCycleTemplateMaster.newLifeCycleTemplateMaster();
		master.setName(name);
		master.setSupportedClass("wt.part.WTPart");
		master.setContainerReference(container);
		master = (LifeCycleTemplateMaster) PersistenceHelper.manager.store(master);
		LifeCycleTemplate template = LifeCycleTemplate.newLifeCycleTemplate(master);
		template.setBasic(basic);
		template.setContainerReference(container);
		return (LifeCycleTemplate) PersistenceHelper.manager.store(template);
	}

	@Test
	void phaseLinkDeletesTrackedFromPreRemove() throws Exception {
		ExchangeContainer exchange = WTContainerServerHelper.service.createExchange();
		OrgContainer org = (OrgContainer) PersistenceHelper.manager.store(OrgContainer.newOrgContainer("Phase Org", exchange));
		WTContainerRef orgRef = WTContainerRef.newWTContainerRef(org);

		WfProcessTemplate review = (WfProcessTemplate) PersistenceHelper.manager.store(new WfProcessTemplate());
		// The phase workflow is a definition pointing at a stored process template; the record
		// later reports the process template's identifier, not the definition's.
		WfProcessDefinition reviewDefinition = new WfProcessDefinition();
		reviewDefinition.setProcessTemplateReference(ObjectReference.newObjectReference(review));
		reviewDefinition = (WfProcessDefinition) PersistenceHelper.manager.store(reviewDefinition);

		LifeCycleTemplate advanced = template("Advanced", false, orgRef);
		// Three links: an advanced template's link with a workflow, the same template's link with
		// none, and a basic template's link with a workflow.
		PhaseLink tracked = link(advanced, "Review", reviewDefinition);
		PhaseLink noWorkflow = link(advanced, "Draft", null);
		PhaseLink basic = link(template("Simple", true, orgRef), "Review", reviewDefinition);

		WTArrayList removed = new WTArrayList();
		removed.add(tracked);
		removed.add(noWorkflow);
		removed.add(basic);
		BACPhaseLinkDeleteTrackingDelegate delegate = new BACPhaseLinkDeleteTrackingDelegate();
		// The same removed objects under a POST_DELETE event give an empty map, so records come
		// only from PRE_REMOVE.
		assertTrue(delegate.getDeleteInfo(new PersistenceManagerEvent(PersistenceHelper.manager, "POST_DELETE", removed)).isEmpty());

		Map<Persistable, BACDeleteRecord> records = delegate.getDeleteInfo(new PersistenceManagerEvent(PersistenceHelper.manager, "PRE_REMOVE", removed));
		// Only the advanced template's link that has a workflow yields a record; the workflow-less
		// link and the basic template's link give none.
		assertEquals(1, records.size());
		BACPhaseLinkDeleteRecord record = (BACPhaseLinkDeleteRecord) records.get(tracked);
		// The container path is a slash, the container class name, an equals sign and the
		// container name.
		assertEquals("/wt.inf.container.OrgContainer=Phase Org", record.getContainerPath());
		assertEquals(PersistenceHelper.getObjectIdentifier(advanced).getStringValue(), record.getLifeCycleTemplateId());
		assertEquals(PersistenceHelper.getObjectIdentifier(review).getStringValue(), record.getPhaseWorkFlowId());
		// No gate workflow was set on the phase, so that identifier stays null.
		assertEquals(null, record.getGateWorkFlowId());
		// The delete info keeps the reference of the container the template belongs to.
		assertEquals(orgRef, record.getBacDeleteInfo().getContainerReference());

		WTArrayList templates = new WTArrayList();
		templates.add(advanced);
		// The template delegate, given the same kind of PRE_REMOVE event, records the template by
		// name and container path.
		BACLCTDeleteRecord templateRecord = (BACLCTDeleteRecord) new BACLifecycleTemplateDeleteTrackingDelegate()
				.getDeleteInfo(new PersistenceManagerEvent(PersistenceHelper.manager, "PRE_REMOVE", templates)).get(advanced);
		assertEquals("Advanced", templateRecord.getName());
		assertEquals("/wt.inf.container.OrgContainer=Phase Org", templateRecord.getContainerPath());
		// The identity message joins the name, the container name in parentheses and iteration 1,
		// formatted for the US locale.
		assertEquals("Name: Advanced, (Phase Org), Iteration: 1", templateRecord.getBacDeleteInfo().getObjectIdentity().getLocalizedMessage(java.util.Locale.US));
	}

	/**
	 * Matches records whose containerPath and name both equal the arguments; the condition index 0
	 * targets the query's only class.
	 */
	private static QuerySpec recordQuery(String name, String containerPath) throws Exception {
		QuerySpec qs = new QuerySpec(BACLCTDeleteRecord.class);
		qs.appendWhere(new SearchCondition(BACLCTDeleteRecord.class, "containerPath", SearchCondition.EQUAL, containerPath), new int[] { 0 });
		qs.appendAnd();
		qs.appendWhere(new SearchCondition(BACLCTDeleteRecord.class, "name", SearchCondition.EQUAL, name), new int[] { 0 });
		return qs;
	}

	/** The delete tracking started with the services stores the records of a template the lifecycle service deletes. */
	@Test
	void templateDeletedThroughLifecycleServiceLeavesItsRecords() throws Exception {
		OrgContainer org = (OrgContainer) PersistenceHelper.manager.store(OrgContainer.newOrgContainer("Tracked Org", WTContainerServerHelper.service.createExchange()));
		WTContainerRef orgRef = WTContainerRef.newWTContainerRef(org);
		WfProcessTemplate review = (WfProcessTemplate) PersistenceHelper.manager.store(new WfProcessTemplate());
		WfProcessDefinition definition = new WfProcessDefinition();
		definition.setProcessTemplateReference(ObjectReference.newObjectReference(review));
		LifeCycleTemplate template = template("Tracked", false, orgRef);
		PhaseLink link = link(template, "Review", (WfProcessDefinition) PersistenceHelper.manager.store(definition));

		// The delete runs through the lifecycle service, not through a delegate call, and still
		// leaves one template record and one phase-link record.
		wt.lifecycle.LifeCycleMethodHelper.service.deleteAllLCIterations(template);
		QueryResult found = PersistenceHelper.manager.find(recordQuery("Tracked", "/wt.inf.container.OrgContainer=Tracked Org"));
		assertEquals(1, found.size());
		// The record's object reference still carries the identifier of the template that was
		// deleted.
		assertEquals(PersistenceHelper.getObjectIdentifier(template), ((BACLCTDeleteRecord) found.nextElement()).getObjectRef().getObjectId());
		QueryResult phaseRecords = PersistenceHelper.manager.find(new QuerySpec(BACPhaseLinkDeleteRecord.class));
		assertEquals(1, phaseRecords.size());
		assertEquals(PersistenceHelper.getObjectIdentifier(link), ((BACPhaseLinkDeleteRecord) phaseRecords.nextElement()).getObjectRef().getObjectId());
	}

	@Test
	void recordStoredAndFoundByContainerPath() throws Exception {
		LifeCycleTemplateMaster master = LifeCycleTemplateMaster.newLifeCycleTemplateMaster();
		master.setName("Basic");
		master = (LifeCycleTemplateMaster) PersistenceHelper.manager.store(master);
		LifeCycleTemplate template = (LifeCycleTemplate) PersistenceHelper.manager.store(LifeCycleTemplate.newLifeCycleTemplate(master));

		// Record built with empty delete info; its category is LIFECYCLETEMPLATE from
		// construction.
		BACLCTDeleteRecord record = BACLCTDeleteRecord.newBACLCTDeleteRecord(ObjectReference.newObjectReference(template),
				BACDeleteInfo.newBacDeleteInfo(null, null, null));
		assertEquals(CollectionCategory.LIFECYCLETEMPLATE, record.getCategory());
		// A blank name is vetoed, and so is one of 201 characters, so the name limit is below 201.
		assertThrows(WTPropertyVetoException.class, () -> record.setName(" "));
		assertThrows(WTPropertyVetoException.class, () -> record.setName("n".repeat(201)));
		record.setName(template.getName());
		// Flags are stored as the strings true or false, which is why the stored record is checked
		// against the string true.
		record.setIsEnabled(Boolean.toString(template.isEnabled()));
		record.setBasic(Boolean.toString(template.isBasic()));
		record.setContainerPath("/wt.inf.container.OrgContainer=Record org");
		PersistenceHelper.manager.store(record);

		// The same query recordQuery builds, written out for this record's path and the name
		// Basic.
		QuerySpec qs = new QuerySpec(BACLCTDeleteRecord.class);
		qs.appendWhere(new SearchCondition(BACLCTDeleteRecord.class, "containerPath", SearchCondition.EQUAL, "/wt.inf.container.OrgContainer=Record org"),
				new int[] { 0 });
		qs.appendAnd();
		qs.appendWhere(new SearchCondition(BACLCTDeleteRecord.class, "name", SearchCondition.EQUAL, "Basic"), new int[] { 0 });
		QueryResult found = PersistenceHelper.manager.find(qs);
		assertEquals(1, found.size());
		BACLCTDeleteRecord stored = (BACLCTDeleteRecord) found.nextElement();
		assertEquals("true", stored.getIsEnabled());
		assertEquals(PersistenceHelper.getObjectIdentifier(template), stored.getObjectRef().getObjectId());
	}

	@Test
	void reportRowsOfCreatedAndDeletedTemplates() throws Exception {
		ExchangeContainer exchange = WTContainerServerHelper.service.createExchange();
		OrgContainer org = (OrgContainer) PersistenceHelper.manager.store(OrgContainer.newOrgContainer("Report Org", exchange));
		LifeCycleTemplate template = template("Release", false, WTContainerRef.newWTContainerRef(org));
		// The template is marked checked out in memory only; the report row reflects that in its
		// description.
		template.getCheckoutInfo().setState(wt.vc.wip.WorkInProgressState.CHECKED_OUT);
		WfProcessTemplate workflow = new WfProcessTemplate();
		workflow.setName("Review Flow");
		workflow = (WfProcessTemplate) PersistenceHelper.manager.store(workflow);

		BACLCTDeleteRecord record = BACLCTDeleteRecord.newBACLCTDeleteRecord(ObjectReference.newObjectReference(template),
				BACDeleteInfo.newBacDeleteInfo(null, null, null));
		// The identity message set on the record supplies Old, Report Org and iteration 3, which
		// the deleted row shows instead of the template's own values.
		record.getBacDeleteInfo().setObjectIdentity(new wt.util.WTMessage(bacLifecycleTemplateResource.class.getName(), "LIFE_CYCLE_IDENTITY",
				new Object[] { "Old", "Report Org", "3" }));

		WTArrayList created = new WTArrayList();
		created.add(template);
		created.add(workflow);
		WTArrayList deleted = new WTArrayList();
		deleted.add(record);
		// Rows come back with the created template first, then the deleted record, then the
		// workflow template, as the index checks below show; the second argument is null.
		java.util.List<com.ptc.windchill.bac.PreviewTableRow> rows = new BACLCTemplateReportDelegate().getRows(created, null, deleted,
				java.util.Locale.US);
		assertEquals(3, rows.size(), rows.toString());
		assertEquals("Name: Release, (Report Org), Iteration: 1", rows.get(0).getIdentity());
		// Because the template is checked out, its description ends with a line break tag and the
		// checked-out resource key.
		assertTrue(rows.get(0).getDescription().endsWith("<BR>com.ptc.windchill.bac.BACResource/OBJECT_CHECKED_OUT"), rows.get(0).getDescription());
		assertEquals("DELETE", rows.get(1).getAction());
		assertEquals("Name: Old, (Report Org), Iteration: 3", rows.get(1).getIdentity());
		// A workflow template's row identity is its plain name, with no name, container or
		// iteration wrapper.
		assertEquals("Review Flow", rows.get(2).getIdentity());
	}

	/**
	 * Stores a process template filed in the cabinet; when sub is given it is listed as a
	 * subprocess template.
	 */
	private static WfProcessTemplate workflow(String name, CabinetReference cabinet, WfProcessTemplate sub) throws Exception {
		WfProcessTemplate workflow = new WfProcessTemplate();
		workflow.setName(name);
		workflow.setCabinet(cabinet);
		if (sub != null) {
			workflow.getSubProcessTemplates().add(ObjectReference.newObjectReference(sub));
		}
		return (WfProcessTemplate) PersistenceHelper.manager.store(workflow);
	}

	/**
	 * The template helper takes no cabinet, so the template is filed with a modify after storing,
	 * then given a phase named like the template that runs the workflow.
	 */
	private static LifeCycleTemplate systemTemplate(String name, WTContainerRef container, CabinetReference cabinet, WfProcessTemplate workflow)
			throws Exception {
		LifeCycleTemplate template = template(name, false, container);
		template.setCabinet(cabinet);
		template = (LifeCycleTemplate) PersistenceHelper.manager.modify(template);
		link(template, name, workflow);
		return template;
	}

	@Test
	void changeCollectsTemplatesAndDeletesWithResolvedConflicts() throws Exception {
		new wt.method.MethodContext(null, null);
		OrgContainer org = (OrgContainer) PersistenceHelper.manager.store(OrgContainer.newOrgContainer("Change Org", WTContainerServerHelper.service.createExchange()));
		WTContainerRef orgRef = WTContainerRef.newWTContainerRef(org);
		// Release, Blocked and every workflow except draft are filed in this cabinet named System.
		Cabinet cabinet = new Cabinet();
		cabinet.setName("System");
		CabinetReference system = CabinetReference.newCabinetReference((Cabinet) PersistenceHelper.manager.store(cabinet));
		WfProcessTemplate sub = workflow("Sub Flow", system, null);
		WfProcessTemplate review = workflow("Review Flow", system, sub);
		// draft is checked out and filed nowhere; only Blocked's phase runs it.
		WfProcessTemplate draft = new WfProcessTemplate();
		draft.getCheckoutInfo().setState(WorkInProgressState.CHECKED_OUT);
		draft = (WfProcessTemplate) PersistenceHelper.manager.store(draft);
		LifeCycleTemplate release = systemTemplate("Release", orgRef, system, review);
		LifeCycleTemplate blocked = systemTemplate("Blocked", orgRef, system, draft);
		// Loose has no cabinet and no phase link; it is named in the spec below but is not
		// collected.
		template("Loose", false, orgRef);

		LifeCycleTemplate old = template("Old", false, orgRef);
		WfProcessTemplate oldFlow = workflow("Old Flow", system, null);
		// Phase-link record tying Old to Old Flow by identifier, next to a stored workflow delete
		// record for Old Flow; both objects are then deleted.
		BACPhaseLinkDeleteRecord phaseRecord = BACPhaseLinkDeleteRecord.newPhaseLinkDeleteRecord(ObjectReference.newObjectReference(old), BACDeleteInfo.newBacDeleteInfo(orgRef, null, null));
		phaseRecord.setLifeCycleTemplateId(PersistenceHelper.getObjectIdentifier(old).getStringValue());
		phaseRecord.setPhaseWorkFlowId(PersistenceHelper.getObjectIdentifier(oldFlow).getStringValue());
		Persistable flowRecord = PersistenceHelper.manager.store(BACWfTemplateDeleteRecord.newBACWfTemplateDeleteRecord(ObjectReference.newObjectReference(oldFlow), null));
		PersistenceHelper.manager.store(phaseRecord);
		PersistenceHelper.manager.delete(old);
		PersistenceHelper.manager.delete(oldFlow);
		// No template record for Old is stored by hand, so the one found here comes from deleting
		// Old.
		BACLCTDeleteRecord record = (BACLCTDeleteRecord) PersistenceHelper.manager.find(recordQuery("Old", WTContainerHelper.getPath(orgRef))).nextElement();

		BACSpec spec = new BACSpec();
		spec.setLifeCycleTemplate(new com.ptc.windchill.bac.specfile.jaxb.LifeCycleTemplate());
		// The spec names four templates in the organization Change Org, covering one collected,
		// two skipped and one deleted case.
		spec.getLifeCycleTemplate().getName().addAll(java.util.List.of("Release", "Blocked", "Loose", "Old"));
		spec.getLifeCycleTemplate().getOrganization().add("Change Org");
		java.util.ArrayList<BACCollectionSpec> specs = new java.util.ArrayList<>();
		java.util.ArrayList<BACRawCollectionSpec> rawSpecs = new java.util.ArrayList<>();
		// The processor fills specs with collection specs and rawSpecs with raw ones; the first of
		// each feeds the collector.
		new LifeCycleTemplateBACSpecProcessor().process(spec, specs, rawSpecs);
		BACLCTemplateCollectionDelegate collector = new BACLCTemplateCollectionDelegate();
		WTCollection collected = collector.collect(specs.get(0));
		// Collected: Release, its workflow Review Flow and that workflow's subprocess Sub Flow;
		// Blocked, Loose and Old are absent.
		assertEquals(java.util.Set.of(release, review, sub), new java.util.HashSet<>(collected.persistableCollection()));
		// collectDeleted returns Old's template record and the Old Flow workflow record, which the
		// phase-link record ties together; the phase-link record itself is not in the set.
		assertEquals(java.util.Set.of(record, flowRecord), new java.util.HashSet<>(collector.collectDeleted(rawSpecs.get(0)).persistableCollection()));

		// A stored part governed by Release puts that template in use.
		WTPart part = WTPart.newWTPart("P-1", "uses Release");
		part.getState().setLifeCycleId(LifeCycleTemplateReference.newLifeCycleTemplateReference(release));
		PersistenceHelper.manager.store(part);
		// Blocked is now checked out and saved, giving the second kind of conflict.
		blocked.getCheckoutInfo().setState(WorkInProgressState.CHECKED_OUT);
		PersistenceHelper.manager.modify(blocked);
		FederationActionRequest request = new FederationActionRequest();
		request.setAttribute("APPLICAITION_CONTEXT", IXApplicationContext.toIXApplicationContext("BAC:SYNCHRONIZED"));
		// Each map names a template by local id, name and container path; conflicts come back in
		// the same order, Release then Blocked.
		java.util.List<Map<String, String>> idInfos = java.util.List.of(
				Map.of("localId", "wt.lifecycle.LifeCycleTemplate:1", "name", "Release", "containerPath", WTContainerHelper.getPath(orgRef)),
				Map.of("localId", "wt.lifecycle.LifeCycleTemplate:2", "name", "Blocked", "containerPath", WTContainerHelper.getPath(orgRef)));
		BACLCTemplateDeleteProcessor processor = new BACLCTemplateDeleteProcessor();
		java.util.List<ConflictElement> conflicts = processor.getConflictElements(request, idInfos);
		assertEquals(java.util.List.of(DeleteConflictType.LIFECYCLE_TEMPLATE_IN_USE, DeleteConflictType.LIFECYCLE_TEMPLATE_CHECKED_OUT),
				conflicts.stream().map(ConflictElement::getCode).collect(java.util.stream.Collectors.toList()));
		// The in-use message names Release and lists the part that uses it.
		assertTrue(conflicts.get(0).getMessage().getLocalizedMessage(null).contains("USED_IN: [Release, [WTPart"), conflicts.get(0).getMessage().getLocalizedMessage(null));

		// Resolutions must be set before delete: skip the template in use, delete the checked-out
		// one.
		ConflictServerHelper.setInputConflictResolutions(new ConflictResolution[] {
				new ConflictResolution(DeleteConflictType.LIFECYCLE_TEMPLATE_IN_USE, DeleteResolution.SKIP),
				new ConflictResolution(DeleteConflictType.LIFECYCLE_TEMPLATE_CHECKED_OUT, DeleteResolution.DELETE) });
		processor.delete(request, idInfos);
		// Release was skipped and still refreshes; Blocked and its master are gone, so refreshing
		// either throws.
		assertTrue(PersistenceHelper.manager.refresh(release) != null);
		assertThrows(ObjectNoLongerExistsException.class, () -> PersistenceHelper.manager.refresh(blocked));
		assertThrows(ObjectNoLongerExistsException.class, () -> PersistenceHelper.manager.refresh(blocked.getMaster()));
	}
}
