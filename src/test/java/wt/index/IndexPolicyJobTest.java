package wt.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import wt.inf.container.StandardWTContainerService;
import wt.inf.container.WTContainerService;
import wt.load.LoadServerHelper;
import wt.load.LoadService;
import wt.load.StandardLoadService;
import wt.util.WTException;
import java.util.Vector;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.common.SolrDocumentList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import com.lcs.wc.flextype.FlexType;
import com.lcs.wc.flextype.FlexTypeAttribute;
import wt.manager.Servers;
import com.lcs.wc.material.LCSMaterial;
import com.lcs.wc.material.LCSMaterialMaster;
import wt.admin.Selector;
import com.infoengine.object.factory.Element;
import com.infoengine.object.factory.Group;
import wt.fc.ObjectReference;
import wt.indexsearch.IndexSearchDelegate;
import wt.indexsearch.IndexSearchDelegateFactory;
import wt.indexsearch.IndexSearchInput;
import wt.fc.collections.WTKeyedHashMap;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;
import wt.fc.PersistenceHelper;
import wt.fc.ReferenceFactory;
import wt.fc.collections.WTArrayList;
import wt.method.RemoteMethodServer;
import wt.queue.QueueHelper;
import wt.queue.QueueService;
import wt.queue.StandardQueueService;
import wt.services.PartServices;

/**
 * The index policy service, started as the method server starts it, indexes stored objects
 * through its queue into Solr by the rule of their domain, and removes one from the index.
 */
class IndexPolicyJobTest {
	public static class Part extends IndexingRuleTest.Doc {
		private static final long serialVersionUID = 1L;
		private String name;
		private String number;

		public String getName() {
			return name;
		}

		public String getNumber() {
			return number;
		}
	}

	@BeforeAll
	static void start() throws Exception {
		RemoteMethodServer.ServerFlag = true;
		wt.manager.RemoteServerManager.ServerFlag = true;
		TestSolr.get();
		PartServices.start(QueueService.class, (StandardQueueService) QueueHelper.manager, false);
		PartServices.start(IndexPolicyManager.class, StandardIndexPolicyManager.newStandardIndexPolicyManager(), true);
	}

	private static Part part(String number, String name, AdminDomainRef domain) throws Exception {
		Part p = new Part();
		p.number = number;
		p.name = name;
		p.setDomainRef(domain);
		return (Part) PersistenceHelper.manager.store(p);
	}

	private static SolrDocumentList search(String q) throws Exception {
		return SolrServiceLocator.getSolrService("wblib").query(new SolrQuery(q)).getResults();
	}

	private static long indexed(wt.fc.Persistable object) throws Exception {
		return search("id:\"" + new ReferenceFactory().getReferenceString(object) + "\"").getNumFound();
	}

	@Test
	void indexThroughQueueAndRemove() throws Exception {
		assertTrue(IndexConstants.INDEX_ENABLED, "indexing enabled by the settings");
		AdminDomainRef domain = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager
				.store(AdministrativeDomain.newAdministrativeDomain("Indexed", null, null)));
		IndexPolicyHelper.manager.createIndexingRule(domain, Part.class.getName(), null, new Vector<>(List.of("wblib")));
		Part pump = part("P-100", "Pump housing", domain);
		Part valve = part("P-200", "Valve seat", domain);

		// Storing queued each part already (the store listener); index both once more as a user would.
		IndexPolicyHelper.manager.index(new WTArrayList(List.of(pump, valve)));
		StandardQueueService queues = (StandardQueueService) QueueHelper.manager;
		assertEquals(3, queues.runDueEntries(), "two store entries and one index entry");
		assertEquals(2, search("number:P-100 OR number:P-200").getNumFound());
		String pumpRef = new ReferenceFactory().getReferenceString(pump);
		assertEquals(pumpRef, search("name:pump").get(0).getFieldValue("id"));

		IndexPolicyHelper.manager.removeIndex(pump, null);
		assertEquals(1, queues.runDueEntries(), "one queued removal entry");
		assertEquals(0, search("name:pump").getNumFound());
		assertEquals(1, search("number:P-200").getNumFound());
	}

	/** A domain move, a check-in and a preference change reach their listeners and re-index. */
	@Test
	void listenersReindex() throws Exception {
		AdminDomainRef ruled = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager
				.store(AdministrativeDomain.newAdministrativeDomain("Ruled", null, null)));
		AdminDomainRef plain = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager
				.store(AdministrativeDomain.newAdministrativeDomain("Plain", null, null)));
		AdministrativeDomain moving = (AdministrativeDomain) PersistenceHelper.manager
				.store(AdministrativeDomain.newAdministrativeDomain("Moving", ruled, null));
		AdminDomainRef movingRef = AdminDomainRef.newAdminDomainRef(moving);
		IndexPolicyHelper.manager.createIndexingRule(ruled, Part.class.getName(), null, new Vector<>(List.of("wblib")));
		Selector selector = Selector.newSelector();
		selector.setOwnerRef(movingRef);
		selector.setTypeId(Part.class.getName());
		assertEquals(List.of("wblib"), IndexPolicyHelper.manager.getIndexPolicyList(selector).getIndexers().getIndexerSet());

		// Domain change: the moved domain's lists are recomputed from its new parent's rules.
		AdministrativeDomainHelper.manager.changeAdministrativeDomain(moving, plain);
		assertEquals(List.of(), IndexPolicyHelper.manager.getIndexPolicyList(selector).getIndexers().getIndexerSet());

		// Check-in: the old iteration's entry is removed and the new one indexed, through the same queue.
		StandardQueueService queues = (StandardQueueService) QueueHelper.manager;
		IndexPolicyHelper.manager.createIndexingRule(ruled, LCSMaterial.class.getName(), null, new Vector<>(List.of("wblib")));
		LCSMaterial gasket = new LCSMaterial();
		gasket.setFlexType((FlexType) PersistenceHelper.manager.store(new FlexType("Material", null)));
		gasket.setMaster((LCSMaterialMaster) PersistenceHelper.manager.store(new LCSMaterialMaster("Gasket", "M-300")));
		gasket.setDomainRef(ruled);
		gasket = (LCSMaterial) PersistenceHelper.manager.store(gasket);
		queues.runDueEntries();
		assertEquals(1, indexed(gasket));
		Workable checkedIn = WorkInProgressHelper.service.checkin(WorkInProgressHelper.service.checkout(gasket, null, "").getWorkingCopy(), "");
		queues.runDueEntries();
		assertEquals(0, indexed(gasket));
		assertEquals(1, indexed(checkedIn));

		// Preference change: the objects whose preferences changed are indexed again.
		Part seal = part("P-400", "Seal", ruled);
		queues.runDueEntries();
		IndexPolicyHelper.manager.removeIndex(seal, null);
		queues.runDueEntries();
		assertEquals(0, search("number:P-400").getNumFound());
		WTKeyedHashMap changed = new WTKeyedHashMap();
		changed.put(ObjectReference.newObjectReference(seal), "preferred");
		OEMEventsListener.getInstance().preferencesModified(changed, new WTKeyedHashMap());
		assertEquals(1, queues.runDueEntries());
		assertEquals(1, search("number:P-400").getNumFound());
	}

	/** Once the rules of a domain are deleted, its policy lists hold none of their indexers. */
	@Test
	void deletedRulesLeaveTheListsEmpty() throws Exception {
		AdminDomainRef domain = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager
				.store(AdministrativeDomain.newAdministrativeDomain("Emptied", null, null)));
		IndexPolicyHelper.manager.createIndexingRule(domain, Part.class.getName(), null, new Vector<>(List.of("wblib")));
		Selector selector = Selector.newSelector();
		selector.setOwnerRef(domain);
		selector.setTypeId(Part.class.getName());
		assertEquals(List.of("wblib"), IndexPolicyHelper.manager.getIndexPolicyList(selector).getIndexers().getIndexerSet());
		PartServices.asAdministrator(() -> IndexPolicyHelper.manager.deleteIndexingRules(domain));
		assertEquals(List.of(), IndexPolicyHelper.manager.getIndexPolicyList(selector).getIndexers().getIndexerSet());
	}

	/** A keyword search through the search delegate finds the indexed object and not the removed one. */
	@Test
	void keywordSearchFindsIndexedNotRemoved() throws Exception {
		AdminDomainRef domain = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager
				.store(AdministrativeDomain.newAdministrativeDomain("Searched", null, null)));
		IndexPolicyHelper.manager.createIndexingRule(domain, Part.class.getName(), null, new Vector<>(List.of("wblib")));
		Part kept = part("B-1", "Steel bracket", domain);
		Part removed = part("B-2", "Bracket cover", domain);
		StandardQueueService queues = (StandardQueueService) QueueHelper.manager;
		queues.runDueEntries();
		IndexPolicyHelper.manager.removeIndex(removed, null);
		queues.runDueEntries();

		IndexSearchDelegate delegate = new IndexSearchDelegateFactory().getIndexSearchDelegate();
		IndexSearchInput input = new IndexSearchInput();
		input.setSearchString("bracket");
		input.setBusinessTypes(Part.class.getName());
		input.setFetchFieldsList(List.of("name", "number"));
		delegate.setSearchInput(input);
		Group result = delegate.search(new Group());

		List<Element> hits = new java.util.ArrayList<>();
		for (java.util.Enumeration e = result.getElements(); e.hasMoreElements();) {
			Element element = (Element) e.nextElement();
			if (element.getUfid() != null) {
				hits.add(element);
			}
		}
		assertEquals(1, hits.size());
		assertEquals(new ReferenceFactory().getReferenceString(kept), hits.get(0).getValue("obid"));
		assertEquals("B-1", hits.get(0).getValue("number"));
		assertEquals("1", String.valueOf(result.getElementWithMetaValue("maxDocsReached", "false").getMetaValue("indexEngineResultCount")));
	}

	/** The loader: load lines make a rule, a second line for the same rule merges its collections, a line without them fails. */
	@Test
	void loaderCreatesAndMergesRule() throws Exception {
		PartServices.start(WTContainerService.class, StandardWTContainerService.newStandardWTContainerService(), false);
		PartServices.start(LoadService.class, StandardLoadService.newStandardLoadService(), true);
		new wt.method.MethodContext(null, null);
		wt.session.SessionHelper.manager.setAdministrator();
		AdminDomainRef root = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager
				.store(AdministrativeDomain.newAdministrativeDomain("LoadRoot", null, null)));
		AdminDomainRef loaded = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager
				.store(AdministrativeDomain.newAdministrativeDomain("Load", root, null)));
		String type = Part.class.getName();
		Path data = Files.createTempFile(Path.of("target"), "indexrules", ".csv");
		Files.writeString(data, "IndexRule~~/Load~" + type + "~~wblib\nIndexRule~~/Load~" + type + "~ALL~wblib2|wblib3\nIndexRule~~/Load~" + type + "~~||\n");
		WTException failed = assertThrows(WTException.class, () -> LoadServerHelper.service.load(data.toString(),
				Path.of("codebase", "wt", "load", "csvmapfile.txt").toString(), null, "~", "create", null, new Hashtable<>()));
		assertTrue(failed.getMessage().contains("[3, "), failed.getMessage());
		Selector selector = Selector.newSelector();
		selector.setOwnerRef(loaded);
		selector.setTypeId(type);
		assertEquals("wblib,wblib2,wblib3", IndexPolicyHelper.manager.getIndexPolicyRule(selector).getIndexers().getIndexers());
	}

	/** A tool logged in to the running method server: a flex material indexed there, a check-in and a domain move. */
	public static class Tool {
		/** The index entries of the object, once they are as expected (the queue runs every second) or after 10 s. */
		private static long indexed(wt.fc.Persistable object, long expected) throws Exception {
			String q = "keywords:vermilion AND id:\"" + new ReferenceFactory().getReferenceString(object) + "\"";
			for (int i = 0; i < 100 && search(q).getNumFound() != expected; i++) {
				Thread.sleep(100);
			}
			return search(q).getNumFound();
		}

		public static void main(String[] args) throws Exception {
			AdminDomainRef ruled = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager
					.store(AdministrativeDomain.newAdministrativeDomain("Ruled", null, null)));
			AdministrativeDomain moving = (AdministrativeDomain) PersistenceHelper.manager
					.store(AdministrativeDomain.newAdministrativeDomain("Moving", ruled, null));
			IndexPolicyHelper.manager.createIndexingRule(ruled, LCSMaterial.class.getName(), null, new Vector<>(List.of("wblib")));
			Selector selector = Selector.newSelector();
			selector.setOwnerRef(AdminDomainRef.newAdminDomainRef(moving));
			selector.setTypeId(LCSMaterial.class.getName());
			String before = IndexPolicyHelper.manager.getIndexPolicyList(selector).getIndexers().getIndexers();
			AdministrativeDomainHelper.manager.changeAdministrativeDomain(moving, AdminDomainRef.newAdminDomainRef(
					(AdministrativeDomain) PersistenceHelper.manager.store(AdministrativeDomain.newAdministrativeDomain("Plain", null, null))));
			System.out.println("move: " + before + " -> " + IndexPolicyHelper.manager.getIndexPolicyList(selector).getIndexers().getIndexers() + ".");

			FlexType type = new FlexType("Material", null);
			type.addAttribute(new FlexTypeAttribute("color", "Colour"));
			LCSMaterial gasket = new LCSMaterial();
			gasket.setFlexType((FlexType) PersistenceHelper.manager.store(type));
			gasket.setMaster((LCSMaterialMaster) PersistenceHelper.manager.store(new LCSMaterialMaster("Gasket", "M-1")));
			gasket.setValue("color", "Vermilion");
			gasket.setDomainRef(ruled);
			gasket = (LCSMaterial) PersistenceHelper.manager.store(gasket);
			System.out.println("stored: " + indexed(gasket, 1));
			Workable checkedIn = WorkInProgressHelper.service.checkin(WorkInProgressHelper.service.checkout(gasket, null, "").getWorkingCopy(), "");
			System.out.println("checked in: " + indexed(checkedIn, 1) + ", before: " + indexed(gasket, 0));
		}
	}

	/** In the running method server: what a tool stores there is indexed, its check-in and domain move re-index. */
	@Test
	void toolAgainstRunningServer() throws Exception {
		String solrPort = wt.util.WTProperties.getLocalProperties().getProperty("wt.index.solrPort");
		List<String> services = Files.readAllLines(Path.of("codebase", "service.properties")).stream()
				.filter(l -> !l.matches("wt\\.services\\.service\\.\\d+=.*") || l.matches("wt\\.services\\.service\\.(1001|1500|1510|8000)=.*")).toList();
		try (Servers servers = new Servers(services.toArray(new String[0]))) {
			Files.writeString(servers.codebase.resolve("wt.properties"), "\nwt.index.solrPort=" + solrPort + "\nwt.queue.pollInterval=1\n",
					java.nio.file.StandardOpenOption.APPEND);
			servers.startBoth();
			String out = servers.runWith(List.of("-Dwt.auth.user=Administrator"), Tool.class.getName());
			for (String line : new String[] { "move: wblib -> .", "stored: 1", "checked in: 1, before: 0", "exit 0" }) {
				assertTrue(out.contains(line), out);
			}
		} finally {
			wt.util.WTProperties.getLocalProperties().setProperty("wt.index.solrPort", solrPort);
		}
	}
}
