package wt.ixb;

import java.nio.file.Files;
import java.nio.file.Path;

import wt.inf.container.WTContainerServerHelper;
import wt.method.MethodContext;
import wt.method.RemoteMethodServer;
import wt.services.StandardServicesHandler;
import wt.session.SessionHelper;

/**
 * Test support for import/export jobs: a copy of codebase/ under target/ (with extra settings
 * appended to its wt.properties) whose services handler starts only persistence (1001), the IX
 * service (4000) and the container services (60xx), as the method server would; a method context,
 * the administrator as principal and the exchange container.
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

	@Override
	public void close() throws Exception {
		handler.stop();
		context.unregister();
		RemoteMethodServer.ServerFlag = false;
		System.clearProperty("wt.codebase.location");
		wt.util.WTProperties.reset();
	}
}
