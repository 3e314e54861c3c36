package wt.ixb;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import wt.fc.collections.WTCollection;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerServerHelper;
import wt.ixb.clientAccess.IXBExpImpStatus;
import wt.ixb.clientAccess.IXBHelper;
import wt.ixb.clientAccess.IXBStreamer;
import wt.ixb.clientAccess.ObjectExportParameters;
import wt.ixb.clientAccess.ObjectImportParameters;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.method.MethodContext;
import wt.method.RemoteMethodServer;
import wt.services.StandardServicesHandler;
import wt.session.SessionHelper;

/**
 * Test support for import/export jobs: a copy of codebase/ under target/ (with extra settings
 * appended to its wt.properties) whose services handler starts only persistence (1001), the IX
 * service (4000) and the container services (60xx), as the method server would; a method context,
 * the administrator as principal and the exchange container; BAC export and import through the IX service.
 */
public final class IxServices implements AutoCloseable {
	private final StandardServicesHandler handler = new StandardServicesHandler();
	private final MethodContext context;

	public IxServices(String extraSettings) throws Exception {
		this(extraSettings, "");
	}

	/** moreServices: further service numbers to start, each after a "|" (e.g. "|1500|8000"). */
	public IxServices(String extraSettings, String moreServices) throws Exception {
		RemoteMethodServer.ServerFlag = true;
		Path codebase = Files.createTempDirectory(Path.of("target"), "ix");
		try (java.util.stream.Stream<Path> files = Files.walk(Path.of("codebase"))) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path to = codebase.resolve(Path.of("codebase").relativize(f).toString());
				if (Files.isDirectory(f)) {
					Files.createDirectories(to);
				} else {
					Files.copy(f, to);
				}
			}
		}
		Files.writeString(codebase.resolve("wt.properties"), Files.readString(codebase.resolve("wt.properties")) + "\n" + extraSettings + "\n");
		Files.writeString(codebase.resolve("service.properties"), Files.readString(codebase.resolve("service.properties"))
				.replaceAll("(?m)^wt\\.services\\.service\\.(?!(1001|4000|60\\d\\d" + moreServices + ")=)\\d+=.*$", ""));
		System.setProperty("wt.codebase.location", codebase.toString());
		wt.util.WTProperties.reset();
		context = new MethodContext(null, null);
		handler.start();
		SessionHelper.manager.setAdministrator();
		WTContainerServerHelper.service.createExchange();
	}

	/** Exports the objects in a BAC context to a jar, which it answers. */
	public static File exportBAC(WTCollection objects) throws Exception {
		ObjectExportParameters p = new ObjectExportParameters();
		p.getContextData().setIXApplicationContext(IXApplicationContext.BAC);
		p.setContainer(WTContainerHelper.getExchangeRef());
		p.setCollection(objects);
		IXBExpImpStatus exported = IXBHelper.service.doExport(p);
		assertTrue(exported.getOutcome(), exported.toString());
		return exported.getStreamer().getFile();
	}

	/** Imports the jar in a BAC context. */
	public static void importBAC(File jar) throws Exception {
		ObjectImportParameters ip = new ObjectImportParameters();
		ip.getContextData().setIXApplicationContext(IXApplicationContext.BAC);
		ip.setContainer(WTContainerHelper.getExchangeRef());
		ip.setDataFile(new IXBStreamer(jar));
		IXBExpImpStatus imported = IXBHelper.service.doImport(ip);
		assertTrue(imported.getOutcome(), imported.toString());
	}

	@Override
	public void close() throws Exception {
		handler.stop();
		context.unregister();
		RemoteMethodServer.ServerFlag = false;
		System.clearProperty("wt.codebase.location");
		wt.util.WTProperties.reset();
	}
}
