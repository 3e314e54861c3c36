package wt.lifecycle.bac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ptc.windchill.bac.BACDeleteInfo;
import com.ptc.windchill.bac.CollectionCategory;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceManagerEvent;
import wt.fc.collections.WTArrayList;
import wt.inf.container.ExchangeContainer;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.inf.container.WTContainerServerHelper;
import wt.lifecycle.PhaseLink;
import wt.lifecycle.PhaseTemplate;
import wt.lifecycle.State;
import wt.services.StandardServicesHandler;
import wt.session.SessionHelper;
import wt.workflow.definer.WfProcessDefinition;
import wt.workflow.definer.WfProcessTemplate;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.lifecycle.LifeCycleTemplate;
import com.ptc.windchill.bac.BACDeleteRecord;
import wt.lifecycle.LifeCycleTemplateMaster;
import wt.method.RemoteMethodServer;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTPropertyVetoException;

/**
 * Job G1: deleting a phase link of an advanced template is tracked from the PRE_REMOVE event; a
 * deleted lifecycle template's delete record is found by container path and name; the report rows
 * of a change name templates, delete records and workflow templates.
 */
class LifeCycleDeleteRecordJobTest {
	private static boolean serverFlag;
	private static StandardServicesHandler handler;

	@BeforeAll
	static void start() throws Exception {
		serverFlag = RemoteMethodServer.ServerFlag;
		RemoteMethodServer.ServerFlag = true;
		Path codebase = Files.createTempDirectory(Path.of("target"), "lifecyclebac");
		Files.writeString(codebase.resolve("service.properties"),
				"wt.services.service.6000=wt.inf.container.WTContainerService/wt.inf.container.StandardWTContainerService\n");
		System.setProperty("wt.codebase.location", codebase.toString());
		wt.util.WTProperties.reset();
		handler = new StandardServicesHandler();
		handler.start();
		SessionHelper.manager.setAdministrator();
	}

	@AfterAll
	static void stop() throws Exception {
		handler.stop();
		System.clearProperty("wt.codebase.location");
		wt.util.WTProperties.reset();
		RemoteMethodServer.ServerFlag = serverFlag;
	}

	private static PhaseLink link(LifeCycleTemplate template, String phase, WfProcessDefinition workflow) throws Exception {
		PhaseTemplate phaseTemplate = PhaseTemplate.newPhaseTemplate();
		phaseTemplate.setName(phase);
		phaseTemplate.setPhaseState(State.toState(phase.toUpperCase()));
		phaseTemplate.setPhaseWorkflowId(workflow);
		phaseTemplate = (PhaseTemplate) PersistenceHelper.manager.store(phaseTemplate);
		return (PhaseLink) PersistenceHelper.manager.store(PhaseLink.newPhaseLink(template, phaseTemplate));
	}

	private static LifeCycleTemplate template(String name, boolean basic, WTContainerRef container) throws Exception {
		LifeCycleTemplateMaster master = LifeCycleTemplateMaster.newLifeCycleTemplateMaster();
		master.setName(name);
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
		OrgContainer org = (OrgContainer) PersistenceHelper.manager.store(OrgContainer.newOrgContainer("G1 Org", exchange));
		WTContainerRef orgRef = WTContainerRef.newWTContainerRef(org);

		WfProcessTemplate review = (WfProcessTemplate) PersistenceHelper.manager.store(new WfProcessTemplate());
		WfProcessDefinition reviewDefinition = new WfProcessDefinition();
		reviewDefinition.setProcessTemplateReference(ObjectReference.newObjectReference(review));
		reviewDefinition = (WfProcessDefinition) PersistenceHelper.manager.store(reviewDefinition);

		LifeCycleTemplate advanced = template("Advanced", false, orgRef);
		PhaseLink tracked = link(advanced, "Review", reviewDefinition);
		PhaseLink noWorkflow = link(advanced, "Draft", null);
		PhaseLink basic = link(template("Simple", true, orgRef), "Review", reviewDefinition);

		WTArrayList removed = new WTArrayList();
		removed.add(tracked);
		removed.add(noWorkflow);
		removed.add(basic);
		BACPhaseLinkDeleteTrackingDelegate delegate = new BACPhaseLinkDeleteTrackingDelegate();
		assertTrue(delegate.getDeleteInfo(new PersistenceManagerEvent(PersistenceHelper.manager, "POST_DELETE", removed)).isEmpty());

		Map<Persistable, BACDeleteRecord> records = delegate.getDeleteInfo(new PersistenceManagerEvent(PersistenceHelper.manager, "PRE_REMOVE", removed));
		assertEquals(1, records.size());
		BACPhaseLinkDeleteRecord record = (BACPhaseLinkDeleteRecord) records.get(tracked);
		assertEquals("/wt.inf.container.OrgContainer=G1 Org", record.getContainerPath());
		assertEquals(PersistenceHelper.getObjectIdentifier(advanced).getStringValue(), record.getLifeCycleTemplateId());
		assertEquals(PersistenceHelper.getObjectIdentifier(review).getStringValue(), record.getPhaseWorkFlowId());
		assertEquals(null, record.getGateWorkFlowId());
		assertEquals(orgRef, record.getBacDeleteInfo().getContainerReference());
	}

	@Test
	void recordStoredAndFoundByContainerPath() throws Exception {
		LifeCycleTemplateMaster master = LifeCycleTemplateMaster.newLifeCycleTemplateMaster();
		master.setName("Basic");
		master = (LifeCycleTemplateMaster) PersistenceHelper.manager.store(master);
		LifeCycleTemplate template = (LifeCycleTemplate) PersistenceHelper.manager.store(LifeCycleTemplate.newLifeCycleTemplate(master));

		BACLCTDeleteRecord record = BACLCTDeleteRecord.newBACLCTDeleteRecord(ObjectReference.newObjectReference(template),
				BACDeleteInfo.newBacDeleteInfo(null, null, null));
		assertEquals(CollectionCategory.LIFECYCLETEMPLATE, record.getCategory());
		assertThrows(WTPropertyVetoException.class, () -> record.setName(" "));
		assertThrows(WTPropertyVetoException.class, () -> record.setName("n".repeat(201)));
		record.setName(template.getName());
		record.setIsEnabled(Boolean.toString(template.isEnabled()));
		record.setBasic(Boolean.toString(template.isBasic()));
		record.setContainerPath("/wt.inf.container.OrgContainer=G1 org");
		PersistenceHelper.manager.store(record);

		QuerySpec qs = new QuerySpec(BACLCTDeleteRecord.class);
		qs.appendWhere(new SearchCondition(BACLCTDeleteRecord.class, "containerPath", SearchCondition.EQUAL, "/wt.inf.container.OrgContainer=G1 org"),
				new int[] { 0 });
		qs.appendAnd();
		qs.appendWhere(new SearchCondition(BACLCTDeleteRecord.class, "name", SearchCondition.EQUAL, "Basic"), new int[] { 0 });
		QueryResult found = PersistenceHelper.manager.find(qs);
		assertEquals(1, found.size());
		BACLCTDeleteRecord stored = (BACLCTDeleteRecord) found.nextElement();
		assertEquals("true", stored.getIsEnabled());
		assertEquals(PersistenceHelper.getObjectIdentifier(template), stored.getDeletedObjectReference().getObjectId());
	}

	@Test
	void reportRowsOfCreatedAndDeletedTemplates() throws Exception {
		ExchangeContainer exchange = WTContainerServerHelper.service.createExchange();
		OrgContainer org = (OrgContainer) PersistenceHelper.manager.store(OrgContainer.newOrgContainer("Report Org", exchange));
		LifeCycleTemplate template = template("Release", false, WTContainerRef.newWTContainerRef(org));
		template.getCheckoutInfo().setState(wt.vc.wip.WorkInProgressState.CHECKED_OUT);
		WfProcessTemplate workflow = new WfProcessTemplate();
		workflow.setName("Review Flow");
		workflow = (WfProcessTemplate) PersistenceHelper.manager.store(workflow);

		BACLCTDeleteRecord record = BACLCTDeleteRecord.newBACLCTDeleteRecord(ObjectReference.newObjectReference(template),
				BACDeleteInfo.newBacDeleteInfo(null, null, null));
		record.getBacDeleteInfo().setObjectIdentity(new wt.util.WTMessage(bacLifecycleTemplateResource.class.getName(), "LIFE_CYCLE_IDENTITY",
				new Object[] { "Old", "Report Org", "3" }));

		WTArrayList created = new WTArrayList();
		created.add(template);
		created.add(workflow);
		WTArrayList deleted = new WTArrayList();
		deleted.add(record);
		java.util.List<com.ptc.windchill.bac.PreviewTableRow> rows = new BACLCTemplateReportDelegate().getRows(created, null, deleted,
				java.util.Locale.US);
		assertEquals(3, rows.size(), rows.toString());
		assertEquals("Name: Release, (Report Org), Iteration: 1", rows.get(0).getIdentity());
		assertTrue(rows.get(0).getDescription().endsWith("<BR>com.ptc.windchill.bac.BACResource/OBJECT_CHECKED_OUT"), rows.get(0).getDescription());
		assertEquals("DELETE", rows.get(1).getAction());
		assertEquals("Name: Old, (Report Org), Iteration: 3", rows.get(1).getIdentity());
		assertEquals("Review Flow", rows.get(2).getIdentity());
	}
}
