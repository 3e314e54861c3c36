package wt.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Vector;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.common.SolrDocumentList;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solrstandin.LocalSolrServer;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.fc.PersistenceHelper;
import wt.fc.ReferenceFactory;
import wt.fc.collections.WTArrayList;
import wt.method.RemoteMethodServer;
import wt.queue.QueueHelper;
import wt.queue.QueueService;
import wt.queue.StandardQueueService;
import wt.services.InProcessServices;
import wt.util.WTProperties;

/**
 * H1: the index policy service, started as the method server starts it, indexes stored objects
 * through its queue into Solr by the rule of their domain, and removes one from the index.
 */
class IndexPolicyJobTest {
	static LocalSolrServer solr;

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
		WTProperties props = WTProperties.getLocalProperties();
		solr = new LocalSolrServer();
		solr.start(props.getProperty("wt.index.solrHost"), Integer.parseInt(props.getProperty("wt.index.solrPort")));
		InProcessServices.start(QueueService.class, (StandardQueueService) QueueHelper.manager, false);
		InProcessServices.start(IndexPolicyManager.class, StandardIndexPolicyManager.newStandardIndexPolicyManager(), true);
	}

	@AfterAll
	static void stop() {
		solr.stop();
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
		assertEquals(2, search("businessType:" + Part.class.getName().replace("$", "\\$")).getNumFound());
		String pumpRef = new ReferenceFactory().getReferenceString(pump);
		assertEquals(pumpRef, search("name:pump").get(0).getFieldValue("id"));

		IndexPolicyHelper.manager.removeIndex(pump, null);
		assertEquals(1, queues.runDueEntries(), "one queued removal entry");
		assertEquals(0, search("name:pump").getNumFound());
		assertEquals(1, search("number:P-200").getNumFound());
	}
}
