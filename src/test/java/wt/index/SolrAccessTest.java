/*
 * Runs the document operations of the service that SolrServiceLocator answers against a live core.
 * Before either test, startSolr gets the port from TestSolr, which starts Solr if no server runs
 * yet, and adds the core accesscore. Both tests take the service from the locator for that core.
 * One test adds, commits, queries and deletes documents and checks the locator's cache; the other
 * checks how the service classifies query failures.
 */
package wt.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.request.CoreAdminRequest;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SolrServiceLocator -> HttpSolrService -> SolrServiceImpl against the Solr on the settings' port. */
class SolrAccessTest {
	/**
	 * Runs once before both tests, so the core exists before the locator is first asked for it.
	 */
	@BeforeAll
	static void startSolr() throws Exception {
		wt.method.RemoteMethodServer.ServerFlag = true;
		// accesscore: a core added through Solr's core admin API on the config set wt
		try (HttpSolrClient admin = new HttpSolrClient.Builder("http://127.0.0.1:" + TestSolr.get() + "/solr").build()) {
			// TestSolr gives the JVM a fresh Solr home, so no core of this name exists yet;
			// creating it a second time on the same server would be refused.
			CoreAdminRequest.Create create = new CoreAdminRequest.Create();
			create.setCoreName("accesscore");
			create.setConfigSet("wt");
			create.process(admin);
		}
	}

	/**
	 * The id has the same form that deleteDocumentByID takes, so document 1 can later be removed
	 * by that value.
	 */
	private static SolrInputDocument doc(String id, String name) {
		SolrInputDocument d = new SolrInputDocument();
		d.addField("id", id);
		d.addField("name", name);
		return d;
	}

	/**
	 * getNumFound counts every match, not only the rows this query returns.
	 */
	private static SolrDocumentList find(SolrService service, String q) throws Exception {
		return service.query(new SolrQuery(q)).getResults();
	}

	@Test
	void indexQueryDeletePingCommit() throws Exception {
		SolrService service = SolrServiceLocator.getSolrService("accesscore");
		assertEquals(0, service.pingSolr().getStatus());
		// Both the single-document and the list form of indexDocument are used, with three
		// documents in all.
		service.indexDocument(doc("OR:wt.doc.WTDocument:1", "Pump housing"));
		service.indexDocument(List.of(doc("OR:wt.doc.WTDocument:2", "Pump impeller"), doc("OR:wt.doc.WTDocument:3", "Valve")));
		assertEquals(0, find(service, "name:pump").getNumFound(), "not visible before commit");
		service.commit();
		// Documents 1 and 2 have "Pump" in their name and document 3 does not, so the count is 2;
		// lowercase pump matching Pump depends on how the config set analyses name.
		assertEquals(2, find(service, "name:pump").getNumFound());
		// Removes document 1 by id and document 3 by query; neither removal shows until the
		// commit, which leaves document 2 only.
		service.deleteDocumentByID("OR:wt.doc.WTDocument:1");
		service.deleteDocumentByQuery("name:valve");
		service.commit();
		SolrDocumentList left = find(service, "*:*");
		assertEquals(1, left.getNumFound());
		assertEquals("OR:wt.doc.WTDocument:2", left.get(0).getFieldValue("id"));
		// The same core's service is cached until init is asked for.
		assertTrue(service == SolrServiceLocator.getSolrService("accesscore"));
		// Passing true makes the locator build a new service instead of answering the cached one.
		assertFalse(service == SolrServiceLocator.getSolrService("accesscore", true));
	}

	@Test
	void badQueryIsClassifiedAsBadRequest() throws Exception {
		SolrService service = SolrServiceLocator.getSolrService("accesscore");
		// The unbalanced parenthesis makes Solr's query parser reject the request.
		Exception e = assertThrows(Exception.class, () -> find(service, "name:(pump"));
		// The Solr error is wrapped in a RuntimeException, so the check has to find it among the
		// causes.
		assertTrue(service.isBadRequestToSolr(new RuntimeException(e)));
		// An exception that never came from Solr is not a bad request.
		assertFalse(service.isBadRequestToSolr(new IllegalStateException("no solr")));
	}
}
