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
import wt.admin.AdministrativeDomainManagerEvent;
import wt.admin.Selector;
import com.infoengine.object.factory.Element;
import com.infoengine.object.factory.Group;
import wt.fc.ObjectReference;
import wt.indexsearch.IndexSearchDelegate;
import wt.indexsearch.IndexSearchDelegateFactory;
import wt.indexsearch.IndexSearchInput;
import wt.fc.collections.WTKeyedHashMap;
import wt.pom.Transaction;
import wt.services.ManagerServiceFactory;
import wt.vc.wip.WorkInProgressServiceEvent;
import wt.fc.PersistenceHelper;
import wt.fc.ReferenceFactory;
import wt.fc.collections.WTArrayList;
import wt.method.RemoteMethodServer;
import wt.queue.QueueHelper;
import wt.queue.QueueService;
import wt.queue.StandardQueueService;
import wt.services.PartServices;

/**
 * H1: the index policy service, started as the method server starts it, indexes stored objects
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

	@Test
	void indexThroughQueueAndRemove() throws Exception {
		assertTrue(IndexConstants.INDEX_ENABLED, "indexing enabled by the settings");
		AdminDomainRef domain = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager
				.store(AdministrativeDomain.newAdministrativeDomain("H1Parts", null, null)));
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

	/** H5: a domain move, a check-in and a preference change reach their listeners and re-index. */
	@Test
	void listenersReindex() throws Exception {
		AdminDomainRef ruled = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager
				.store(AdministrativeDomain.newAdministrativeDomain("H5Ruled", null, null)));
		AdminDomainRef plain = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager
				.store(AdministrativeDomain.newAdministrativeDomain("H5Plain", null, null)));
		AdministrativeDomain moving = (AdministrativeDomain) PersistenceHelper.manager
				.store(AdministrativeDomain.newAdministrativeDomain("H5Moving", ruled, null));
		AdminDomainRef movingRef = AdminDomainRef.newAdminDomainRef(moving);
		IndexPolicyHelper.manager.createIndexingRule(ruled, Part.class.getName(), null, new Vector<>(List.of("wblib")));
		Selector selector = Selector.newSelector();
		selector.setOwnerRef(movingRef);
		selector.setTypeId(Part.class.getName());
		assertEquals(List.of("wblib"), IndexPolicyHelper.manager.getIndexPolicyList(selector).getIndexers().getIndexerSet());

		// Domain change: the moved domain's lists are recomputed when the change commits.
		Transaction trx = new Transaction();
		trx.start();
		moving.setParentDomainRef(plain);
		PersistenceHelper.manager.modify(moving);
		ManagerServiceFactory.getDefault().dispatchVetoableEvent(
				new AdministrativeDomainManagerEvent(this, "POST_CHANGE_DOMAIN", moving),
				AdministrativeDomainManagerEvent.generateEventKey("POST_CHANGE_DOMAIN"));
		trx.commit();
		assertEquals(List.of(), IndexPolicyHelper.manager.getIndexPolicyList(selector).getIndexers().getIndexerSet());

		// Check-in: the old iteration's entry is removed and the new one indexed, through the same queue.
		StandardQueueService queues = (StandardQueueService) QueueHelper.manager;
		Part old = part("P-300", "Gasket", ruled);
		Part checkedIn = part("P-300", "Gasket rev B", ruled);
		queues.runDueEntries();
		assertEquals(1, search("name:gasket AND NOT name:rev").getNumFound());
		WTKeyedHashMap map = new WTKeyedHashMap();
		map.put(old, checkedIn);
		for (String type : new String[] { "PRE_CHECKIN", "POST_CHECKIN" }) {
			ManagerServiceFactory.getDefault().dispatchVetoableEvent(new WorkInProgressServiceEvent(this, type, map),
					WorkInProgressServiceEvent.generateEventKey(type));
		}
		assertEquals(2, queues.runDueEntries(), "a removal and an indexing entry");
		assertEquals(0, search("name:gasket AND NOT name:rev").getNumFound());
		assertEquals(1, search("name:rev").getNumFound());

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

	/** H4: a keyword search through the search delegate finds the indexed object and not the removed one. */
	@Test
	void keywordSearchFindsIndexedNotRemoved() throws Exception {
		AdminDomainRef domain = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager
				.store(AdministrativeDomain.newAdministrativeDomain("H4Parts", null, null)));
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

	/** H1 (loader): load lines make a rule, a second line for the same rule merges its collections, a line without them fails. */
	@Test
	void loaderCreatesAndMergesRule() throws Exception {
		PartServices.start(WTContainerService.class, StandardWTContainerService.newStandardWTContainerService(), false);
		PartServices.start(LoadService.class, StandardLoadService.newStandardLoadService(), true);
		new wt.method.MethodContext(null, null);
		wt.session.SessionHelper.manager.setAdministrator();
		AdminDomainRef root = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager
				.store(AdministrativeDomain.newAdministrativeDomain("H1LoadRoot", null, null)));
		AdminDomainRef loaded = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager
				.store(AdministrativeDomain.newAdministrativeDomain("H1Load", root, null)));
		String type = Part.class.getName();
		Path data = Files.createTempFile(Path.of("target"), "indexrules", ".csv");
		Files.writeString(data, "IndexRule~~/H1Load~" + type + "~~wblib\nIndexRule~~/H1Load~" + type + "~ALL~wblib2|wblib3\nIndexRule~~/H1Load~" + type + "~~||\n");
		WTException failed = assertThrows(WTException.class, () -> LoadServerHelper.service.load(data.toString(),
				Path.of("codebase", "wt", "load", "csvmapfile.txt").toString(), null, "~", "create", null, new Hashtable<>()));
		assertTrue(failed.getMessage().contains("[3, "), failed.getMessage());
		Selector selector = Selector.newSelector();
		selector.setOwnerRef(loaded);
		selector.setTypeId(type);
		assertEquals("wblib,wblib2,wblib3", IndexPolicyHelper.manager.getIndexPolicyRule(selector).getIndexers().getIndexers());
	}
}
