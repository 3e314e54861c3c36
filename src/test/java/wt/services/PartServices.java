package wt.services;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import wt.method.MethodContext;
import wt.method.RemoteMethodServer;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.util.WTProperties;

/**
 * Test support (register as a static extension): the services handler of this JVM (as in the
 * method server) started from a copy of codebase/service.properties that keeps only the services
 * whose numbers start with the prefix (or one of the "|" alternatives), stopped after the tests of
 * the class; RemoteMethodServer.ServerFlag is set meanwhile.
 */
public final class PartServices implements BeforeAllCallback, AfterAllCallback {
	public interface Body {
		void run() throws Exception;
	}

	private final String numberPrefix;
	private boolean settings;
	private boolean context;
	private boolean administrator;
	private boolean serverFlag;
	private StandardServicesHandler handler;
	private MethodContext methodContext;

	public PartServices(String numberPrefix) {
		this.numberPrefix = numberPrefix;
	}

	/** Only RemoteMethodServer.ServerFlag set for the tests of the class; no services started. */
	public static PartServices serverSide() {
		return new PartServices(null);
	}

	/** The copy also holds codebase/wt.properties. */
	public PartServices withSettings() {
		settings = true;
		return this;
	}

	/** A method context for the tests of the class, made after the services started. */
	public PartServices withContext() {
		context = true;
		return this;
	}

	/** The tests of the class run as the administrator. */
	public PartServices asAdministrator() {
		administrator = true;
		return this;
	}

	@Override
	public void beforeAll(ExtensionContext extension) throws Exception {
		serverFlag = RemoteMethodServer.ServerFlag;
		RemoteMethodServer.ServerFlag = true;
		if (numberPrefix == null) {
			return;
		}
		Path codebase = Files.createTempDirectory(Path.of("target"), "services" + numberPrefix.replace('|', '_'));
		Files.writeString(codebase.resolve("service.properties"), Files.readString(Path.of("codebase", "service.properties"))
				.replaceAll("(?m)^wt\\.services\\.service\\.(?!" + numberPrefix + ")\\d+=.*$", ""));
		if (settings) {
			Files.copy(Path.of("codebase", "wt.properties"), codebase.resolve("wt.properties"));
		}
		System.setProperty("wt.codebase.location", codebase.toString());
		WTProperties.reset();
		handler = new StandardServicesHandler();
		handler.start();
		if (context) {
			methodContext = new MethodContext(null, null);
		}
		if (administrator) {
			SessionHelper.manager.setAdministrator();
		}
	}

	@Override
	public void afterAll(ExtensionContext extension) throws Exception {
		if (handler != null) {
			if (methodContext != null) {
				methodContext.unregister();
			}
			handler.stop();
			SessionContext.setEffectivePrincipal(null);
			System.clearProperty("wt.codebase.location");
			WTProperties.reset();
		}
		RemoteMethodServer.ServerFlag = serverFlag;
	}

	/** wt.home for the services of this JVM: the folder (under target/), made empty. */
	public static File home(String path) throws IOException {
		File home = new File(path).getAbsoluteFile();
		if (home.exists()) {
			try (Stream<Path> files = Files.walk(home.toPath())) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		System.setProperty("wt.home", home.getPath());
		return home;
	}

	/** The registrations of the numbered services in codebase/service.properties. */
	public static String[] services(String... serviceNumbers) throws Exception {
		String numbers = "(" + String.join("|", serviceNumbers) + ")";
		return Files.readAllLines(Path.of("codebase", "service.properties")).stream()
				.filter(l -> l.matches("wt\\.services\\.service\\." + numbers + "=.*")).toArray(String[]::new);
	}

	/** Starts a service in this JVM the way the services handler does, and registers it. */
	public static void start(Class<?> serviceInterface, StandardManager service, boolean startup) throws Exception {
		ManagerServiceFactory.getDefault().addManager(serviceInterface, service);
		if (startup) {
			service.startup();
		}
	}

	/** Runs the body in a method context of its own, as the administrator. */
	public static void asAdministrator(Body body) throws Exception {
		MethodContext context = new MethodContext(null, null);
		try {
			SessionHelper.manager.setAdministrator();
			body.run();
		} finally {
			context.unregister();
		}
	}
}
