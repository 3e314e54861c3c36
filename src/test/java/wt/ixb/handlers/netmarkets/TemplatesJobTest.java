/*
 * Starts the IX services, a /System cabinet in the exchange and a template vault once for the
 * class, then runs three export and import round trips. A template document with content, an ad
 * hoc permission and a notebook is exported by its own handler into a jar finalised by hand. It is
 * then removed and imported, and its description must come from an init rule. A workflow template
 * with a sub-process template, and a lifecycle template with two phases and a succession, are each
 * exported in a BAC context, removed, imported and compared as text before and after.
 */
package wt.ixb.handlers.netmarkets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.access.AdHocAccessKey;
import wt.content.ApplicationData;
import wt.content.ContentHelper;
import wt.content.ContentRoleType;
import wt.content.ContentServerHelper;
import wt.doc.WTDocument;
import wt.facade.ixb.IxbDocument;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.folder.FolderHelper;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.IxServices;
import wt.ixb.clientAccess.IXBHelper;
import wt.ixb.clientAccess.IXBStreamer;
import wt.ixb.clientAccess.IxbJarRepository;
import wt.ixb.clientAccess.ObjectImportParameters;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.IxbHelper;
import wt.lifecycle.LifeCycleHelper;
import wt.lifecycle.LifeCycleTemplate;
import wt.lifecycle.LifeCycleTemplateMaster;
import wt.lifecycle.PhaseLink;
import wt.lifecycle.PhaseSuccession;
import wt.lifecycle.PhaseTemplate;
import wt.lifecycle.State;
import wt.lifecycle.Transition;
import wt.project.Role;
import wt.query.QuerySpec;
import wt.rule.RuleType;
import wt.rule.TypeBasedRule;
import wt.session.SessionHelper;
import wt.workflow.definer.WfProcessTemplate;
import wt.workflow.definer.WfProcessTemplateMaster;
import wt.workflow.handlers.forclasses.WorkflowIXHelper;
import wt.workflow.notebook.Notebook;

/**
 * Templates through the IX service: a template document exported by its handler and imported through
 * its init rule; a whole workflow template and a whole lifecycle template (master, phases,
 * succession) exported in a BAC context, removed and imported back.
 */
class TemplatesJobTest {
	/**
	 * Shared by every test in the class: opened in start and closed in stop.
	 */
	private static IxServices services;

	@BeforeAll
	static void start() throws Exception {
		wt.manager.RemoteServerManager.ServerFlag = true; // this JVM holds the caches the vault's site needs
		services = new IxServices("", "|7000|7005|1000\\d|1500|1510");
		// workflow and lifecycleTemplate place their templates in this /System cabinet through
		// getFolder, so it must exist before any test runs.
		FolderHelper.service.createCabinet("System", null, null, WTContainerHelper.getExchangeRef());
		// The vault directory is made under target with an absolute path, so its location does not
		// depend on the working directory.
		wt.inf.template.TemplateVault.make(java.nio.file.Path.of("target", "vaults-template-documents").toAbsolutePath().toString());
	}

	@AfterAll
	static void stop() throws Exception {
		services.close();
		// The flag is reset only after the services close, so it stays set only while this class's
		// services run.
		wt.manager.RemoteServerManager.ServerFlag = false;
	}

	private static void removeAll(Class<?>... types) throws Exception {
		for (Class<?> type : types) {
			// Types are emptied in the order they are passed; the lifecycle test passes the link
			// types before the phases, templates and master they join.
			for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(type)); qr.hasMoreElements();) {
				PersistenceServerHelper.manager.remove((Persistable) qr.nextElement());
			}
		}
	}

	/**
	 * Stores a phase template whose state is the upper-cased name (Review gives REVIEW) and links
	 * it to the template. It returns the stored phase, not the link.
	 */
	static PhaseTemplate phase(LifeCycleTemplate template, String name) throws Exception {
		PhaseTemplate phase = PhaseTemplate.newPhaseTemplate();
		phase.setName(name);
		phase.setPhaseState(State.toState(name.toUpperCase()));
		phase = (PhaseTemplate) PersistenceHelper.manager.store(phase);
		PersistenceHelper.manager.store(PhaseLink.newPhaseLink(template, phase));
		return phase;
	}

	/** Name, flags, phases and successions of every stored lifecycle template. */
	static TreeSet<String> lifecycles() throws Exception {
		// Holds one line per lifecycle template and one per succession; the sorted set makes the
		// before and after comparison independent of query order.
		TreeSet<String> result = new TreeSet<>();
		for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(LifeCycleTemplate.class)); qr.hasMoreElements();) {
			LifeCycleTemplate t = (LifeCycleTemplate) qr.nextElement();
			StringBuilder line = new StringBuilder(t.getName() + " " + t.getSupportedClass() + " " + t.isEnabled() + " " + t.getLocation()
					+ " first=" + ((PhaseTemplate) t.getPhaseTemplateId().getObject()).getName());
			for (Object p : LifeCycleHelper.service.getPhaseTemplates(t)) {
				PhaseTemplate phase = (PhaseTemplate) p;
				line.append(" ").append(phase.getName()).append(":").append(phase.getPhaseState()).append(":").append(phase.getSeriesSelector());
			}
			result.add(line.toString());
		}
		for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(PhaseSuccession.class)); qr.hasMoreElements();) {
			PhaseSuccession s = (PhaseSuccession) qr.nextElement();
			// Each succession becomes its source phase name, its transition and its target phase
			// name.
			result.add(((PhaseTemplate) s.getRoleAObject()).getName() + " " + s.getName() + " " + ((PhaseTemplate) s.getRoleBObject()).getName());
		}
		return result;
	}

	/**
	 * A template document (content, an ad hoc ACL entry, a notebook) governed by an init rule: the rule
	 * name goes with it, and the import makes the document through that rule.
	 */
	@Test
	void templateDocumentExportedAndImportedThroughItsInitRule() throws Exception {
		WTContainerRef exchange = WTContainerHelper.getExchangeRef();
		// The rule sets the description to from rule. The document itself gets no description, so
		// seeing that value after import shows the document was made through the rule.
		TypeBasedRule rule = TypeBasedRule.newTypeBasedRule("Document rule", RuleType.INIT, exchange);
		rule.setObjType("wt.doc.WTDocument");
		rule.setContents("<AttributeValues objType=\"wt.doc.WTDocument\"><AttrValue id=\"description\" value=\"from rule\"/></AttributeValues>");
		PersistenceHelper.manager.store(rule);
		WTDocument doc = WTDocument.newWTDocument("D-1", "Plan");
		doc.setContainerReference(exchange);
		// The document is placed in a new Templates cabinet, which is expected back as the
		// location /Templates after import.
		FolderHelper.assignLocation(doc, FolderHelper.service.createCabinet("Templates", null, null, exchange));
		doc = (WTDocument) PersistenceHelper.manager.store(doc);
		ApplicationData data = ApplicationData.newApplicationData(doc);
		data.setFileName("plan.txt");
		data.setRole(ContentRoleType.toContentRoleType("PRIMARY"));
		ContentServerHelper.service.updateContent(doc, data, new ByteArrayInputStream("plan text".getBytes(StandardCharsets.UTF_8)));
		AccessControlServerHelper.manager.addPermission(doc, SessionHelper.manager.getPrincipalReference(), AccessPermission.READ,
				AdHocAccessKey.WNC_ACCESS_CONTROL);
		PersistenceHelper.manager.store(Notebook.newNotebook("Review notes", doc));

		File jar = new File("target/template-document.jar");
		// The handler writes into the given jar. The document is stored through it before
		// finalizeExport, and the jar is finalised last, before it is read back by the import.
		ExportHandler handler = new ExportHandler(jar);
		Exporter exporter = IxbHelper.newExporter(handler, exchange, null, null);
		IxbDocument document = IxbHelper.newIxbDocument(exporter, "TemplateDocument");
		TemplateDocumentIXHandler.exportTemplateDocument(doc, document, exporter);
		handler.storeDocumentAsContent(document);
		exporter.finalizeExport();
		handler.finalizeJar();
		// These are three values the template document handler wrote: the rule name, the ad hoc
		// entry's principal (the session user) and the notebook's name.
		assertEquals(List.of("Document rule", SessionHelper.manager.getPrincipal().getName(), "Review notes"), List.of(document.getValue("ruleName"),
				document.getValue("AdHocAclEntrySet/AdHocAclEntry/principal"), document.getValue("NotebookSpec/name")));

		// Only documents are removed; the init rule and the Templates cabinet stay in place for
		// the import to use.
		removeAll(WTDocument.class);
		ObjectImportParameters ip = new ObjectImportParameters();
		ip.setContainer(exchange);
		ip.setDataFile(new IXBStreamer(jar));
		assertTrue(IXBHelper.service.doImport(ip).getOutcome());
		// The first document found is taken as the imported one, because every document was
		// removed before the import.
		WTDocument imported = (WTDocument) PersistenceHelper.manager.find(new QuerySpec(WTDocument.class)).nextElement();
		ApplicationData content = (ApplicationData) ContentHelper.getContentListAll(ContentHelper.service.getContents(imported)).get(0);
		// The imported content is read back from its stream and compared with the text stored
		// before export.
		assertEquals(List.of("D-1", "Plan", "from rule", "/Templates", "plan text"), List.of(imported.getNumber(), imported.getName(), imported.getDescription(),
				FolderHelper.getLocation(imported), new String(ContentServerHelper.service.findLocalContentStream(content).readAllBytes(), StandardCharsets.UTF_8)));
	}

	/**
	 * Builds an unstored template and its master in /System of the container. Callers store it
	 * either at once (Approve) or after setting more values (Review).
	 */
	private static WfProcessTemplate workflow(String name, WTContainerRef container) throws Exception {
		WfProcessTemplateMaster master = WfProcessTemplateMaster.newWfProcessTemplateMaster();
		master.setName(name);
		master.setContainerReference(container);
		WfProcessTemplate template = WfProcessTemplate.newWfProcessTemplate(container);
		template.setName(name);
		template.setMaster(master);
		FolderHelper.assignLocation(template, FolderHelper.service.getFolder("/System", container));
		return template;
	}

	private static String describe(WfProcessTemplate t) {
		// The empty string turns the following plus signs into string concatenation of the
		// variables, expressions and role resets. Entry 0 of the sub-process templates is read, so
		// this is used only for a template that has one.
		return String.join(" ", t.getName(), t.getDescription(), FolderHelper.getLocation(t), ((WfProcessTemplateMaster) t.getMaster()).getContainerName(),
				t.getVariables() + "" + t.getExpressions() + t.getContextSignature().getRoleResetMap(),
				((WfProcessTemplate) t.getSubProcessTemplates().get(0).getObject()).getName());
	}

	/**
	 * A workflow template that runs a sub-process template (so its import priority is 1, after that
	 * template's), exported with its master, variables, expression and role resets.
	 */
	@Test
	void workflowTemplateExportedAndImportedBack() throws Exception {
		WTContainerRef exchange = WTContainerHelper.getExchangeRef();
		// Approve is stored first, so Review can hold a reference to it as its sub-process
		// template.
		WfProcessTemplate approve = (WfProcessTemplate) PersistenceHelper.manager.store(workflow("Approve", exchange));
		WfProcessTemplate review = workflow("Review", exchange);
		review.setDescription("review a change");
		// A variable, an expression and a role reset are each added, so describe covers every one
		// of them.
		review.getVariables().put("reviewer", "alice");
		review.getExpressions().put("route", "result = \"accept\";");
		review.getContextSignature().getRoleResetMap().put(Role.toRole("REVIEWER"), Boolean.TRUE);
		review.getSubProcessTemplates().add(ObjectReference.newObjectReference(approve));
		review = (WfProcessTemplate) PersistenceHelper.manager.store(review);
		String before = describe(review);

		File file = IxServices.exportBAC(new WTHashSet(List.of(review)));
		IxbJarRepository jar = new IxbJarRepository(file);
		// The priority is read as text from the first document named in the jar.
		assertEquals("1", jar.getDocumentByName(jar.getDocumentNames()[0]).getValue("additionalImportPriority"));
		jar.closeRepository();
		PersistenceServerHelper.manager.remove(review);
		// The master is removed as well, so neither the template nor its master exists when the
		// import runs.
		PersistenceServerHelper.manager.remove((Persistable) review.getMaster());
		IxServices.importBAC(file);
		// The imported template is found by its name and the folder path /, and it must describe
		// the same as before export.
		assertEquals(before, describe((WfProcessTemplate) WorkflowIXHelper.findByIdentity("Review", "/", null)));
	}

	/** A lifecycle template in /System of the exchange with phases Review and Released and a PROMOTE succession. */
	static LifeCycleTemplate lifecycleTemplate(String name, String supportedClass) throws Exception {
		WTContainerRef exchange = WTContainerHelper.getExchangeRef();
		// The master is stored first and the template is made from it. Then the two phases and the
		// PROMOTE succession from Review to Released are stored, and Review is set as the first
		// phase.
		LifeCycleTemplateMaster master = LifeCycleTemplateMaster.newLifeCycleTemplateMaster();
		master.setName(name);
		master.setSupportedClass(supportedClass);
		master.setContainerReference(exchange);
		master = (LifeCycleTemplateMaster) PersistenceHelper.manager.store(master);
		LifeCycleTemplate template = LifeCycleTemplate.newLifeCycleTemplate(master);
		FolderHelper.assignLocation(template, FolderHelper.service.getFolder("/System", exchange));
		template = (LifeCycleTemplate) PersistenceHelper.manager.store(template);
		PhaseTemplate review = phase(template, "Review");
		// Only Review gets the PROTOTYPE series selector, so the two phase entries in the
		// lifecycles line differ in that field.
		review.setSeriesSelector(wt.series.SeriesRangeSelector.toSeriesRangeSelector("PROTOTYPE"));
		review = (PhaseTemplate) PersistenceHelper.manager.modify(review);
		PhaseSuccession promote = PhaseSuccession.newPhaseSuccession(review, phase(template, "Released"));
		promote.setName(Transition.toTransition("PROMOTE"));
		PersistenceHelper.manager.store(promote);
		// The first phase can be set only after the phases exist, so the template is modified a
		// second time and that modified copy is returned.
		template.setPhaseTemplateId(ObjectReference.newObjectReference(review));
		return (LifeCycleTemplate) PersistenceHelper.manager.modify(template);
	}

	@Test
	void lifecycleTemplateWithPhasesExportedAndImportedBack() throws Exception {
		// the supported class by its short name, as the classes a template may support are listed
		LifeCycleTemplate template = lifecycleTemplate("Release", "WTPart");
		TreeSet<String> before = lifecycles();

		File jar = IxServices.exportBAC(new WTHashSet(List.of(template)));
		// Successions and phase links are removed before the phases, and templates before their
		// master.
		removeAll(PhaseSuccession.class, PhaseLink.class, PhaseTemplate.class, LifeCycleTemplate.class, LifeCycleTemplateMaster.class);
		IxServices.importBAC(jar);
		// Names, flags, location, first phase, phases and the succession line must all match the
		// ones taken before export.
		assertEquals(before, lifecycles());
	}
}
