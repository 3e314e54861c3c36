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
import wt.query.QuerySpec;
import wt.rule.RuleType;
import wt.rule.TypeBasedRule;

/**
 * Job E5 through the IX service the services handler starts: admin objects (type based rules)
 * exported to a jar in a BAC context, removed and imported back from the jar.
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

	/** "name objType enabled contents" of every stored type based rule, sorted. */
	private static TreeSet<String> rules() throws Exception {
		TreeSet<String> result = new TreeSet<>();
		QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(TypeBasedRule.class));
		while (qr.hasMoreElements()) {
			TypeBasedRule r = (TypeBasedRule) qr.nextElement();
			result.add(r.getName() + " " + r.getObjType() + " " + r.isEnabled() + " " + r.getContents());
		}
		return result;
	}

	@Test
	void typeBasedRulesExportedAndImportedBack() throws Exception {
		WTHashSet objects = new WTHashSet();
		TypeBasedRule rule = TypeBasedRule.newTypeBasedRule("Part rule", RuleType.INIT, WTContainerHelper.getExchangeRef());
		rule.setObjType("wt.part.WTPart");
		rule.setContents("<AttributeValues objType=\"wt.part.WTPart\"><AttrValue id=\"name\" value=\"x\"/></AttributeValues>");
		objects.add(PersistenceHelper.manager.store(rule));
		TreeSet<String> before = rules();

		ObjectExportParameters p = new ObjectExportParameters();
		p.getContextData().setIXApplicationContext(IXApplicationContext.BAC);
		p.setContainer(WTContainerHelper.getExchangeRef());
		p.setCollection(objects);
		IXBExpImpStatus exported = IXBHelper.service.doExport(p);
		assertTrue(exported.getOutcome());
		File jar = exported.getStreamer().getFile();

		QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(TypeBasedRule.class));
		while (qr.hasMoreElements()) {
			PersistenceServerHelper.manager.remove((TypeBasedRule) qr.nextElement());
		}
		ObjectImportParameters ip = new ObjectImportParameters();
		ip.getContextData().setIXApplicationContext(IXApplicationContext.BAC);
		ip.setContainer(WTContainerHelper.getExchangeRef());
		ip.setDataFile(new IXBStreamer(jar));
		assertTrue(IXBHelper.service.doImport(ip).getOutcome());
		assertEquals(before, rules());
	}
}
