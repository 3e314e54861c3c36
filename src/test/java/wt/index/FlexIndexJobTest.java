/*
 * Starts the queue and index policy services once for the class against the test Solr instance.
 * Each test then stores flex-typed objects in domains whose indexing rules name the wblib core and
 * runs the due queue entries. Only then does it query Solr directly, the flex search helper, or
 * both. Objects reach Solr only through runDueEntries, so every index check follows that call.
 */
package wt.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.access.AccessPermissionSet;
import wt.indexsearch.FlexIndexSearchHelper;
import wt.indexsearch.IndexSearchInput;
import wt.org.OrganizationServicesHelper;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.session.SessionHelper;

import com.lcs.wc.document.LCSDocument;
import com.lcs.wc.flextype.FlexType;
import com.lcs.wc.flextype.FlexTypeAttribute;
import com.lcs.wc.flextype.FlexTypedItem;
import com.lcs.wc.material.LCSMaterial;
import com.lcs.wc.material.LCSMaterialMaster;
import com.lcs.wc.product.LCSProduct;
import com.lcs.wc.season.LCSProductSeasonLink;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.fc.PersistenceHelper;
import wt.fc.ReferenceFactory;
import wt.fc.collections.WTArrayList;
import wt.method.RemoteMethodServer;
import wt.queue.QueueHelper;
import wt.queue.QueueService;
import wt.queue.StandardQueueService;
import wt.services.PartServices;
import wt.vc.VersionIdentifier;

/**
 * A flex object of the companion product is indexed through the index policy service by its
 * index object builder and document builder: flex type fields, identity as name, attribute values in
 * the keywords; a product at a version other than A is not indexed.
 */
class FlexIndexJobTest {

	@BeforeAll
	static void start() throws Exception {
		// Both server flags are set before any service starts.
		RemoteMethodServer.ServerFlag = true;
		wt.manager.RemoteServerManager.ServerFlag = true;
		TestSolr.get();
		// The queue service is started before the index policy service, whose work goes through
		// that queue.
		PartServices.start(QueueService.class, (StandardQueueService) QueueHelper.manager, false);
		PartServices.start(IndexPolicyManager.class, StandardIndexPolicyManager.newStandardIndexPolicyManager(), true);
	}

	/**
	 * Runs a raw Solr query against the wblib core and returns the matching documents.
	 */
	private static SolrDocumentList search(String q) throws Exception {
		return SolrServiceLocator.getSolrService("wblib").query(new SolrQuery(q)).getResults();
	}

	/**
	 * Sets the name and colour as flex attribute values and the given version, then stores the
	 * product and returns the stored instance that later lookups compare against.
	 */
	private static LCSProduct product(FlexType type, AdminDomainRef domain, String name, String color, String version)
			throws Exception {
		LCSProduct p = new LCSProduct();
		p.setFlexType(type);
		p.setValue("productName", name);
		p.setValue("color", color);
		p.setVersionIdentifier(new VersionIdentifier(version));
		p.setDomainRef(domain);
		return (LCSProduct) PersistenceHelper.manager.store(p);
	}

	@Test
	void flexProductIndexedWithTypeAndAttributes() throws Exception {
		FlexType root = new FlexType("Product", null);
		// The root type defines productName and the child type adds color, so a product of the
		// child type carries both attributes.
		root.addAttribute(new FlexTypeAttribute("productName", "Product Name"));
		root = (FlexType) PersistenceHelper.manager.store(root);
		FlexType apparel = new FlexType("Apparel", root);
		apparel.addAttribute(new FlexTypeAttribute("color", "Colour"));
		apparel = (FlexType) PersistenceHelper.manager.store(apparel);
		AdminDomainRef domain = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager
				.store(AdministrativeDomain.newAdministrativeDomain("Flex", null, null)));
		// The rule names the wblib core for products in this domain.
		IndexPolicyHelper.manager.createIndexingRule(domain, LCSProduct.class.getName(), null, new Vector<>(List.of("wblib")));

		LCSProduct jacket = product(apparel, domain, "Trail Jacket", "Crimson", "A");
		// Same colour as the jacket but version B, so a keyword hit on the colour can only show
		// whether version B was indexed.
		LCSProduct revised = product(apparel, domain, "Storm Parka", "Crimson", "B");
		StandardQueueService queues = (StandardQueueService) QueueHelper.manager;
		IndexPolicyHelper.manager.index(new WTArrayList(List.of(jacket, revised)));
		// The index call above only queues the work; this run performs it.
		queues.runDueEntries();

		// The lowercase query matches the value stored as Crimson; a single hit means the version
		// B product was left out.
		SolrDocumentList hits = search("keywords:crimson");
		assertEquals(1, hits.getNumFound(), "version B is left out");
		SolrDocument doc = hits.get(0);
		// The Solr id is the reference string of the stored object.
		assertEquals(new ReferenceFactory().getReferenceString(jacket), doc.getFieldValue("id"));
		assertEquals("Trail Jacket", doc.getFieldValue("name"));
		// The type reference is the child type's, not the root's.
		assertEquals(new ReferenceFactory().getReferenceString(apparel), doc.getFieldValue("flextyperef_flex"));
		// The type name field holds the path from root to child joined by a backslash; the query
		// doubles the escaping, once for Java and once for Solr syntax.
		assertEquals(1, search("flextypename_flex:\"Product\\\\Apparel\"").getNumFound());
		// The keywords pair an attribute's label with its value, so the phrase "Colour Crimson"
		// matches.
		assertEquals(1, search("keywords:\"Colour Crimson\"").getNumFound());
	}

	/**
	 * Stores a new top-level domain with the given name and returns a reference to it.
	 */
	private static AdminDomainRef domain(String name) throws Exception {
		return AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager
				.store(AdministrativeDomain.newAdministrativeDomain(name, null, null)));
	}

	/** The flex search finds the flex objects of the given types that the user may read, in both the domain's and the flex type's rules. */
	@Test
	void flexSearchAppliesAccessChecks() throws Exception {
		SessionHelper.manager.setAdministrator();
		WTUser fay = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("fay"));
		AdminDomainRef typesDomain = domain("FlexTypes");
		AdminDomainRef open = domain("FlexOpen");
		// The flex types get a domain of their own; products go into one domain the user may read
		// and one she may not.
		AdminDomainRef closed = domain("FlexClosed");
		FlexType root = new FlexType("Footwear", null);
		root.addAttribute(new FlexTypeAttribute("color", "Colour"));
		root.setDomainRef(typesDomain);
		root = (FlexType) PersistenceHelper.manager.store(root);
		FlexType boots = new FlexType("Boots", root);
		boots.setDomainRef(typesDomain);
		boots = (FlexType) PersistenceHelper.manager.store(boots);
		AccessPermissionSet read = new AccessPermissionSet(AccessPermission.READ);
		AccessControlHelper.manager.createAccessControlRule(typesDomain, FlexType.class.getName(), null,
				WTPrincipalReference.newWTPrincipalReference(fay), false, read, null, null);
		// Read on products is granted only in the open domain; nothing grants it in the closed
		// one.
		AccessControlHelper.manager.createAccessControlRule(open, LCSProduct.class.getName(), null,
				WTPrincipalReference.newWTPrincipalReference(fay), false, read, null, null);
		// Both domains index products, so both products reach Solr and the access difference shows
		// only in the flex search.
		for (AdminDomainRef d : List.of(open, closed)) {
			IndexPolicyHelper.manager.createIndexingRule(d, LCSProduct.class.getName(), null, new Vector<>(List.of("wblib")));
		}
		LCSProduct hiker = product(boots, open, "Hiker", "Saffron", "A");
		LCSProduct climber = product(boots, closed, "Climber", "Saffron", "A");
		IndexPolicyHelper.manager.index(new WTArrayList(List.of(hiker, climber)));
		((StandardQueueService) QueueHelper.manager).runDueEntries();
		// Two raw hits show that Solr itself does no access filtering; the helper below must do
		// it.
		assertEquals(2, search("keywords:saffron").getNumFound());

		IndexSearchInput input = new IndexSearchInput();
		input.setSearchString("saffron");
		input.setBusinessTypes(LCSProduct.class.getName());
		input.setFetchFieldsList(List.of("id", "name", "domainref", "businesstype", "flextyperef_flex"));
		// The search runs as the new user, not as the administrator.
		SessionHelper.manager.setPrincipal("fay");
		try {
			// Only the root type is passed, yet products of its child type are found.
			Map<String, Collection<String>> found = new FlexIndexSearchHelper(input, List.of(root)).query();
			// The result maps each business type to id strings; here it holds just the readable
			// product's numeric id.
			assertEquals(Map.of(LCSProduct.class.getName(), List.of(String.valueOf(PersistenceHelper.getObjectIdentifier(hiker).getId()))), found);
		} finally {
			// The administrator is restored even when the search fails, so later tests do not run
			// as the new user.
			SessionHelper.manager.setAdministrator();
		}
	}

	/** Materials (named by their master) and documents are indexed with their identity as name and found by it. */
	@Test
	void materialsAndDocumentsFoundByName() throws Exception {
		SessionHelper.manager.setAdministrator();
		FlexType fabric = (FlexType) PersistenceHelper.manager.store(new FlexType("Fabric", null));
		AdminDomainRef domain = domain("Materials");
		List<FlexTypedItem> items = new java.util.ArrayList<>();
		for (String name : List.of("Corduroy", "Velvet")) {
			LCSMaterial material = new LCSMaterial();
			// Each material gets a stored master, which supplies the name its identity is later
			// searched by.
			material.setMaster((LCSMaterialMaster) PersistenceHelper.manager.store(new LCSMaterialMaster(name, "M-" + name)));
			items.add(material);
		}
		items.add(new LCSDocument());
		// The document is the third item, at index 2, and gets its name through setValue.
		items.get(2).setValue("name", "Swatchbook");
		IndexSearchInput input = new IndexSearchInput();
		input.setBusinessTypes(LCSMaterial.class.getName() + "," + LCSDocument.class.getName());
		input.setFetchFieldsList(List.of("id", "name", "domainref", "businesstype", "flextyperef_flex"));
		for (Class<?> type : List.of(LCSMaterial.class, LCSDocument.class)) {
			// The rules are created before the items are stored; nothing in this test calls index,
			// so storing alone must queue them.
			IndexPolicyHelper.manager.createIndexingRule(domain, type.getName(), null, new Vector<>(List.of("wblib")));
		}
		for (FlexTypedItem item : items) {
			item.setFlexType(fabric);
			item.setDomainRef(domain);
			PersistenceHelper.manager.store(item);
		}
		((StandardQueueService) QueueHelper.manager).runDueEntries();
		for (FlexTypedItem item : items) {
			// Each item is searched for by its own identity.
			input.setSearchString(item.getIdentity());
			// Each search must find exactly that one item, under its own class name.
			assertEquals(Map.of(item.getClass().getName(), List.of(String.valueOf(PersistenceHelper.getObjectIdentifier(item).getId()))),
					new FlexIndexSearchHelper(input, List.of(fabric)).query());
		}
	}

	/**
	 * Every link here has the same product and season, so links that differ only in effect
	 * sequence are effectivities of one link.
	 */
	private static LCSProductSeasonLink seasonLink(FlexType type, AdminDomainRef domain, int effectSequence) throws Exception {
		LCSProductSeasonLink link = new LCSProductSeasonLink();
		link.setFlexType(type);
		link.setProductId("jacket");
		link.setSeasonId("fall");
		link.setEffectSequence(effectSequence);
		link.setDomainRef(domain);
		return (LCSProductSeasonLink) PersistenceHelper.manager.store(link);
	}

	/**
	 * Counts Solr documents whose id is the link's reference string: 1 when indexed, 0 when not.
	 */
	private static long indexed(Object link) throws Exception {
		return search("id:\"" + new ReferenceFactory().getReferenceString((wt.fc.Persistable) link) + "\"").getNumFound();
	}

	/**
	 * The flex core manager (the wblib core's manager in the settings) indexes a season link and
	 * removes its older effectivities, and a link whose season is removed, from the federated core.
	 */
	@Test
	void seasonLinkKeepsOnlyLatestEffectivity() throws Exception {
		// The rest of the test relies on the wblib core being handled by the flex core manager.
		assertInstanceOf(FlexCoreManager.class, CoreManagerFactory.getCoreManager("wblib"));
		FlexType type = (FlexType) PersistenceHelper.manager.store(new FlexType("Season Link", null));
		AdminDomainRef domain = domain("Seasons");
		IndexPolicyHelper.manager.createIndexingRule(domain, LCSProductSeasonLink.class.getName(), null, new Vector<>(List.of("wblib")));
		StandardQueueService queues = (StandardQueueService) QueueHelper.manager;
		// Sequence 0 is the first effectivity; storing alone queues it.
		LCSProductSeasonLink first = seasonLink(type, domain, 0);
		queues.runDueEntries();
		assertEquals(1, indexed(first));
		// The indexed link's entry carries the content type text/xml.
		assertEquals("text/xml", search("id:\"" + new ReferenceFactory().getReferenceString(first) + "\"").get(0).getFieldValue("contentType"));

		// Sequence 1 is a newer effectivity of the same product and season.
		LCSProductSeasonLink second = seasonLink(type, domain, 1);
		queues.runDueEntries();
		assertEquals(0, indexed(first), "the older effectivity is removed");
		assertEquals(1, indexed(second));

		// The modified link returned by modify is indexed again with its season marked as removed.
		second.setSeasonRemoved(true);
		IndexPolicyHelper.manager.index(new WTArrayList(List.of(PersistenceHelper.manager.modify(second))));
		queues.runDueEntries();
		assertEquals(0, indexed(second), "a link whose season is removed leaves the index");
	}
}
