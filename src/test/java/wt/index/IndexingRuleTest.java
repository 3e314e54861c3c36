package wt.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.PolicyRuleAlreadyExistsException;
import wt.admin.Selector;
import wt.fc.Item;
import wt.fc.PersistenceHelper;
import wt.method.RemoteMethodServer;
import wt.util.WTInvalidParameterException;

/** Rules administration: a rule on a domain reaches the policy lists of the domains below it. */
class IndexingRuleTest {

	public static class Doc extends Item implements Indexable {
		private static final long serialVersionUID = 1L;
		private IndexerSet indexerSet;

		public IndexerSet getIndexerSet() {
			return indexerSet;
		}

		public void setIndexerSet(IndexerSet indexerSet) {
			this.indexerSet = indexerSet;
		}
	}

	private static AdminDomainRef domain(String name, AdminDomainRef parent) throws Exception {
		return AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager
				.store(AdministrativeDomain.newAdministrativeDomain(name, parent, null)));
	}

	private static Selector selector(AdminDomainRef domain, String type) throws Exception {
		Selector s = Selector.newSelector();
		s.setOwnerRef(domain);
		s.setTypeId(type);
		return s;
	}

	@Test
	void ruleOnParentDomainReachesChildList() throws Exception {
		RemoteMethodServer.ServerFlag = true;
		// The policy list cache is a master cache here, as in the server manager's JVM.
		wt.manager.RemoteServerManager.ServerFlag = true;
		AdminDomainRef root = domain("parent", null);
		AdminDomainRef child = domain("child", root);
		IndexingPolicyServiceImpl service = new IndexingPolicyServiceImpl();
		String type = Doc.class.getName();

		// A list made before any rule has no indexers.
		assertEquals(List.of(), service.getIndexPolicyList(selector(child, type)).getIndexers().getIndexerSet());

		service.createIndexingRule(root, type, null, new Vector<>(List.of("wblib", "wblib2")));
		assertEquals("wblib,wblib2", service.getIndexPolicyRule(root, type, null).getIndexers().getIndexers());
		// The existing list of the child domain was recomputed from the new rule.
		assertEquals(List.of("wblib", "wblib2"), service.getIndexPolicyList(selector(child, type)).getIndexers().getIndexerSet());

		assertThrows(PolicyRuleAlreadyExistsException.class,
				() -> service.createIndexingRule(root, type, null, new Vector<>(List.of("other"))));
		// Only indexable types (or the top class) take rules.
		assertThrows(WTInvalidParameterException.class,
				() -> service.createIndexingRule(root, AdministrativeDomain.class.getName(), null, new Vector<>(List.of("x"))));

		service.deleteIndexingRule(root, type, null);
		assertNull(service.getIndexPolicyRule(root, type, null));
		assertEquals(List.of(), service.getIndexPolicyList(selector(child, type)).getIndexers().getIndexerSet());
	}
}
