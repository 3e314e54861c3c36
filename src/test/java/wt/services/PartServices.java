package wt.services;

import java.nio.file.Files;
import java.nio.file.Path;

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
 * whose numbers start with the prefix, stopped after the tests of the class.
 */
public final class PartServices implements BeforeAllCallback, AfterAllCallback {
	public interface Body {
		void run() throws Exception;
	}

	private final String numberPrefix;
	private StandardServicesHandler handler;

	public PartServices(String numberPrefix) {
		this.numberPrefix = numberPrefix;
	}

	@Override
	public void beforeAll(ExtensionContext extension) throws Exception {
		RemoteMethodServer.ServerFlag = true;
		Path codebase = Files.createTempDirectory(Path.of("target"), "services" + numberPrefix);
		Files.writeString(codebase.resolve("service.properties"), Files.readString(Path.of("codebase", "service.properties"))
				.replaceAll("(?m)^wt\\.services\\.service\\.(?!" + numberPrefix + ")\\d+=.*$", ""));
		System.setProperty("wt.codebase.location", codebase.toString());
		WTProperties.reset();
		handler = new StandardServicesHandler();
		handler.start();
	}

	@Override
	public void afterAll(ExtensionContext extension) throws Exception {
		handler.stop();
		SessionContext.setEffectivePrincipal(null);
		RemoteMethodServer.ServerFlag = false;
		System.clearProperty("wt.codebase.location");
		WTProperties.reset();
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
