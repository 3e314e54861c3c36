package wt.ixb.handlers.netmarkets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainerHelper;
import wt.ixb.IxServices;
import wt.ixb.clientAccess.IXBExpImpStatus;
import wt.ixb.clientAccess.IXBHelper;
import wt.ixb.clientAccess.IXBStreamer;
import wt.ixb.clientAccess.ObjectExportParameters;
import wt.ixb.clientAccess.ObjectImportParameters;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.preference.PreferenceClient;
import wt.preference.PreferenceDefinition;
import wt.preference.PreferenceInstance;
import wt.query.QuerySpec;
import wt.rule.RuleType;
import wt.rule.TypeBasedRule;

/**
 * Job E5 through the IX service the services handler starts: admin objects (a type based rule and
 * a preference instance) exported to a jar in a BAC context, removed and imported back from the jar.
 */
class AdminObjectsJobTest {
	private static IxServices services;

	@BeforeAll
	static void start() throws Exception {
		services = new IxServices("");
	}

	@AfterAll
	static void stop() throws Exception {
		services.close();
	}

	/** A line per stored type based rule and preference instance, sorted. */
	private static TreeSet<String> adminObjects() throws Exception {
		TreeSet<String> result = new TreeSet<>();
		QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(TypeBasedRule.class));
		while (qr.hasMoreElements()) {
			TypeBasedRule r = (TypeBasedRule) qr.nextElement();
			result.add(r.getName() + " " + r.getObjType() + " " + r.isEnabled() + " " + r.getContents() + " " + r.getPersistInfo().getModifyStamp());
		}
		qr = PersistenceHelper.manager.find(new QuerySpec(PreferenceInstance.class));
		while (qr.hasMoreElements()) {
			PreferenceInstance p = (PreferenceInstance) qr.nextElement();
			result.add(p.getPreferenceDefinition().getName() + " " + p.getClient().getName() + " " + p.getValue() + " " + p.getLocked() + " "
					+ p.getComments() + " " + p.getInstanceType() + " " + p.getPersistInfo().getModifyStamp());
		}
		return result;
	}

	private static void removeAll(Class<?> type) throws Exception {
		QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(type));
		while (qr.hasMoreElements()) {
			PersistenceServerHelper.manager.remove((wt.fc.Persistable) qr.nextElement());
		}
	}

	@Test
	void adminObjectsExportedAndImportedBack() throws Exception {
		WTHashSet objects = new WTHashSet();
		TypeBasedRule rule = TypeBasedRule.newTypeBasedRule("Part rule", RuleType.INIT, WTContainerHelper.getExchangeRef());
		rule.setObjType("wt.part.WTPart");
		rule.setContents("<AttributeValues objType=\"wt.part.WTPart\"><AttrValue id=\"name\" value=\"x\"/></AttributeValues>");
		objects.add(PersistenceHelper.manager.store(rule));
		PersistenceHelper.manager.store(new PreferenceDefinition("Display Name", "false"));
		PersistenceHelper.manager.store(PreferenceClient.newPreferenceClient("WINDCHILL"));
		PreferenceInstance preference = new PreferenceInstance("Display Name", "WINDCHILL", null);
		preference.setValue("true");
		preference.setLocked(Boolean.TRUE);
		preference.setComments("site value");
		objects.add(PersistenceHelper.manager.store(preference));
		TreeSet<String> before = adminObjects();
		assertEquals(2, before.size());

		ObjectExportParameters p = new ObjectExportParameters();
		p.getContextData().setIXApplicationContext(IXApplicationContext.BAC);
		p.setContainer(WTContainerHelper.getExchangeRef());
		p.setCollection(objects);
		IXBExpImpStatus exported = IXBHelper.service.doExport(p);
		assertTrue(exported.getOutcome());
		File jar = exported.getStreamer().getFile();

		removeAll(TypeBasedRule.class);
		removeAll(PreferenceInstance.class);
		ObjectImportParameters ip = new ObjectImportParameters();
		ip.getContextData().setIXApplicationContext(IXApplicationContext.BAC);
		ip.setContainer(WTContainerHelper.getExchangeRef());
		ip.setDataFile(new IXBStreamer(jar));
		assertTrue(IXBHelper.service.doImport(ip).getOutcome());
		assertEquals(before, adminObjects());
	}
}
