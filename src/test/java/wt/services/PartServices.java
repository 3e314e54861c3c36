package wt.services;

import java.nio.file.Files;
import java.nio.file.Path;

import wt.method.RemoteMethodServer;
import wt.session.SessionContext;
import wt.util.WTProperties;

/**
 * Test support: the services handler of this JVM (as in the method server) started from a copy of
 * codebase/service.properties that keeps only the services whose numbers start with the prefix.
 */
public final class PartServices {
	private static StandardServicesHandler handler;

	public static void start(String numberPrefix) throws Exception {
		RemoteMethodServer.ServerFlag = true;
		Path codebase = Files.createTempDirectory(Path.of("target"), "services" + numberPrefix);
		Files.writeString(codebase.resolve("service.properties"), Files.readString(Path.of("codebase", "service.properties"))
				.replaceAll("(?m)^wt\\.services\\.service\\.(?!" + numberPrefix + ")\\d+=.*$", ""));
		System.setProperty("wt.codebase.location", codebase.toString());
		WTProperties.reset();
		handler = new StandardServicesHandler();
		handler.start();
	}

	public static void stop() throws Exception {
		handler.stop();
		SessionContext.setEffectivePrincipal(null);
		RemoteMethodServer.ServerFlag = false;
		System.clearProperty("wt.codebase.location");
		WTProperties.reset();
	}
}
