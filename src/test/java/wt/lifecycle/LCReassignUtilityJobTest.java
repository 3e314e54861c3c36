package wt.lifecycle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.fc.ReferenceFactory;
import wt.inf.container.ExchangeContainer;
import wt.inf.container.WTContainerRef;
import wt.inf.container.WTContainerServerHelper;
import wt.lifecycle.utility.reassign.LCReassignAbstractUtility;
import wt.method.RemoteMethodServer;
import wt.services.StandardServicesHandler;
import wt.session.SessionHelper;
import wt.util.WTProperties;

/** Job G4: the reassign utility validates its properties (logging why it stops) and reads them into its run. */
class LCReassignUtilityJobTest {
	private static boolean serverFlag;
	private static StandardServicesHandler handler;

	@BeforeAll
	static void start() throws Exception {
		serverFlag = RemoteMethodServer.ServerFlag;
		RemoteMethodServer.ServerFlag = true;
		Path codebase = Files.createTempDirectory(Path.of("target"), "reassign");
		Files.copy(Path.of("codebase", "wt.properties"), codebase.resolve("wt.properties"));
		Files.writeString(codebase.resolve("service.properties"),
				"wt.services.service.6000=wt.inf.container.WTContainerService/wt.inf.container.StandardWTContainerService\n");
		System.setProperty("wt.codebase.location", codebase.toString());
		WTProperties.reset();
		handler = new StandardServicesHandler();
		handler.start();
		SessionHelper.manager.setAdministrator();
	}

	@AfterAll
	static void stop() throws Exception {
		handler.stop();
		System.clearProperty("wt.codebase.location");
		WTProperties.reset();
		RemoteMethodServer.ServerFlag = serverFlag;
	}

	@Test
	void validatesThenRuns() throws Exception {
		new File(WTProperties.getLocalProperties().getProperty("wt.logs.dir")).mkdirs();
		ExchangeContainer exchange = WTContainerServerHelper.service.createExchange();
		WTContainerRef site = WTContainerRef.newWTContainerRef(exchange);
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
		assertFalse(new LCReassignAbstractUtility(props).doAction());

		props.setProperty("targetLC", "Default");
		props.setProperty("runTime", "0");
		assertFalse(new LCReassignAbstractUtility(props).doAction());

		props.setProperty("runTime", "2");
		assertTrue(new LCReassignAbstractUtility(props).doAction());
	}
}
