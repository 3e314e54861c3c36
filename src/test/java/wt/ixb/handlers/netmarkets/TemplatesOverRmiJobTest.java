/*
 * Runs a lifecycle template through an export and import against real server processes, with the
 * tool side calling over RMI. The static servers object is started once in start(), shared by both
 * tests and closed in stop(). Before the servers start, start() copies the project codebase into
 * the servers' codebase and trims service.properties, then sets the caller and creates the System
 * cabinet. removeTemplates() empties every template table between steps. The first test compares
 * the lifecycle listing before and after the round trip and scans only the log written during the
 * import. The second test expects the import to refuse the template and store nothing.
 */
package wt.ixb.handlers.netmarkets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.folder.FolderHelper;
import wt.inf.container.WTContainerHelper;
import wt.ixb.IxServices;
import wt.lifecycle.LifeCycleTemplate;
import wt.lifecycle.LifeCycleTemplateMaster;
import wt.lifecycle.PhaseLink;
import wt.lifecycle.PhaseSuccession;
import wt.lifecycle.PhaseTemplate;
import wt.manager.Servers;
import wt.method.RemoteMethodServer;
import wt.query.QuerySpec;

/**
 * Templates from a tool over RMI: against a started method server (persistence, IX service, containers,
 * lifecycles) a lifecycle template with its phases travels to the server, is exported, removed and imported back.
 */
class TemplatesOverRmiJobTest {
	/**
	 * Shared by both tests; created and started in start() and closed in stop().
	 */
	private static Servers servers;

	@BeforeAll
	static void start() throws Exception {
		servers = new Servers();
		// Mirrors every file under codebase into the servers' codebase at the same relative path;
		// directories are skipped and created on demand as parents.
		try (Stream<Path> files = Files.walk(Path.of("codebase"))) { // the IX registries and the type model too
			for (Path f : (Iterable<Path>) files::iterator) {
				Path to = servers.codebase.resolve(Path.of("codebase").relativize(f).toString());
				if (!Files.isDirectory(f)) {
					Files.createDirectories(to.getParent());
					Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		Files.createDirectories(servers.home.resolve("target/tmp"));
		Path services = servers.codebase.resolve("service.properties");
		// Blanks every wt.services.service.N entry except 1001, 4000, 6000, 7000 and 7005. For
		// example, a 5000 line becomes empty while the 4000 line stays, so only those services
		// start.
		Files.writeString(services, Files.readString(services).replaceAll("(?m)^wt\\.services\\.service\\.(?!(1001|4000|6000|7000|7005)=)\\d+=.*$", ""));
		servers.startBoth();
		// The user and cabinet calls go over RMI, so they must come after startBoth().
		RemoteMethodServer.getDefault().setUserName("Administrator");
		FolderHelper.service.createCabinet("System", null, null, WTContainerHelper.getExchangeRef());
	}

	@AfterAll
	static void stop() throws Exception {
		servers.close();
	}

	private static void removeTemplates() throws Exception {
		// Deletes in the array's order, phase successions and links first and masters last, all
		// instances of each class.
		for (Class<?> type : new Class<?>[] { PhaseSuccession.class, PhaseLink.class, PhaseTemplate.class, LifeCycleTemplate.class,
				LifeCycleTemplateMaster.class }) {
			for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(type)); qr.hasMoreElements();) {
				PersistenceHelper.manager.delete((Persistable) qr.nextElement());
			}
		}
	}

	@Test
	void lifecycleTemplateExportedAndImportedBackWithoutErrors() throws Exception {
		File jar = IxServices.exportBAC(new WTHashSet(List.of(TemplatesJobTest.lifecycleTemplate("Release", "WTPart"))));
		TreeSet<String> before = TemplatesJobTest.lifecycles();
		removeTemplates();
		// Records the log length so the check below sees only what the import wrote.
		int logged = servers.log("MethodServer").length();
		IxServices.importBAC(jar);
		assertEquals(before, TemplatesJobTest.lifecycles());
		assertFalse(servers.log("MethodServer").substring(logged).contains("ERROR"), servers.log("MethodServer").substring(logged));
		// Leaves the tables empty for whichever test runs next.
		removeTemplates();
	}

	@Test
	void templateOfAClassNoLifecycleManagesIsAConflict() throws Exception {
		File jar = IxServices.exportBAC(new WTHashSet(List.of(TemplatesJobTest.lifecycleTemplate("Masters", "WTPartMaster"))));
		removeTemplates();
		IxServices.importBAC(jar);
		// The conflict appears only in the method server log; the import call itself returns
		// normally.
		assertTrue(servers.log("MethodServer").contains("LCT_SUPPORTED_CLASS_NOT_FOUND: [WTPartMaster]"));
		assertFalse(PersistenceHelper.manager.find(new QuerySpec(LifeCycleTemplate.class)).hasMoreElements());
	}
}
