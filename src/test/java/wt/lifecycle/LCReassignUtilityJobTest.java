/*
 * Drives LCReassignAbstractUtility.doAction() three times on one Properties object. The
 * PartServices extension runs the test as administrator. The test first creates the logs directory
 * and an exchange container holding the Basic and Default lifecycle template masters. It expects
 * refusal for an unknown target template and for runTime 0, and success once runTime is 2.
 */
package wt.lifecycle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.fc.PersistenceHelper;
import wt.fc.ReferenceFactory;
import wt.inf.container.ExchangeContainer;
import wt.inf.container.WTContainerRef;
import wt.inf.container.WTContainerServerHelper;
import wt.lifecycle.utility.reassign.LCReassignAbstractUtility;
import wt.util.WTProperties;
import wt.services.PartServices;

/** The reassign utility validates its properties (logging why it stops) and reads them into its run. */
class LCReassignUtilityJobTest {
	@RegisterExtension
	static final PartServices services = new PartServices("6000").withSettings().asAdministrator();

	@Test
	void validatesThenRuns() throws Exception {
		// Created first so the utility can write its log when validation stops it.
		new File(WTProperties.getLocalProperties().getProperty("wt.logs.dir")).mkdirs();
		ExchangeContainer exchange = WTContainerServerHelper.service.createExchange();
		WTContainerRef site = WTContainerRef.newWTContainerRef(exchange);
		// Only Basic and Default exist, so "Missing" as targetLC cannot be found.
		for (String name : new String[] { "Basic", "Default" }) {
			LifeCycleTemplateMaster master = LifeCycleTemplateMaster.newLifeCycleTemplateMaster();
			master.setName(name);
			master.setContainerReference(site);
			PersistenceHelper.manager.store(master);
		}
		Properties props = new Properties();
		props.setProperty("mode", "report");
		props.setProperty("containerOIDs", new ReferenceFactory().getReferenceString(exchange));
		props.setProperty("objectType", "wt.part.WTPart");
		props.setProperty("sourceLC", "Basic");
		props.setProperty("targetLC", "Missing");
		props.setProperty("runTime", "1");
		props.setProperty("reassignObjectHavingProcessesStatus", "ALL");
		// Refused because the target template Missing does not exist.
		assertFalse(new LCReassignAbstractUtility(props).doAction());

		props.setProperty("targetLC", "Default");
		props.setProperty("runTime", "0");
		// With the target fixed, a runTime of 0 is refused.
		assertFalse(new LCReassignAbstractUtility(props).doAction());

		props.setProperty("runTime", "2");
		// With every property valid, the utility runs and returns true.
		assertTrue(new LCReassignAbstractUtility(props).doAction());
	}
}
