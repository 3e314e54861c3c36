/*
 * Boots the method server inside embedded Tomcat, using only a context listener. It builds a
 * throwaway home directory with a codebase (copied property files, an appended override, a
 * single-service service.properties, an empty MBean loader config) and a bin jar holding one class
 * from the test class path. System properties then point the server at that home and at a free
 * manager port, and WTProperties is reset so they are reread. After Tomcat starts, the assertions
 * check the server flags, the service name, the log directory and the echo service's startup
 * event.
 */
package wt.method;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;

import wt.manager.RemoteServerManager;
import wt.services.ServiceFactory;

/** The context listener boots the method server (with an embedded server manager) inside embedded Tomcat. */
class AppserverBootJobTest {
	@Test
	void listenerBootsMethodServerInServletContainer() throws Exception {
		// A fresh directory under target on each run, so files from earlier runs do not interfere.
		Path home = Files.createTempDirectory(new File("target").getAbsoluteFile().toPath(), "appserver");
		Path codebase = home.resolve("codebase");
		Files.createDirectories(codebase.resolve("WEB-INF"));
		for (String f : new String[] { "wt.properties", "log4j.properties" }) {
			Files.copy(Path.of("codebase", f), codebase.resolve(f), StandardCopyOption.REPLACE_EXISTING);
		}
		// only the echo service runs here, so only the load object that needs no other service
		Files.writeString(codebase.resolve("wt.properties"), "\nwt.method.loadObjects=wt.method.ClusterMonitor\n", java.nio.file.StandardOpenOption.APPEND);
		// Registers only the echo service, under entry 1999.
		Files.writeString(codebase.resolve("service.properties"), "wt.services.service.1999=wt.method.EchoService/wt.method.StandardEchoService\n");
		Files.writeString(codebase.resolve("WEB-INF/scAppMBeanConfig.xml"), "<MBeanLoader/>\n");
		Files.createDirectories(home.resolve("bin"));
		// A jar containing just this class, copied from the test class path into bin/wmx.jar.
		String wmx = "com/ptc/windchill/mx/util/Properties.class";
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(home.resolve("bin/wmx.jar").toFile()));
				InputStream in = getClass().getClassLoader().getResourceAsStream(wmx)) {
			jar.putNextEntry(new JarEntry(wmx));
			in.transferTo(jar);
		}
		int port;
		// Binding port 0 lets the OS pick a free port; the socket is closed straight away so the
		// manager can bind that port itself.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("wt.home", home.toString());
		System.setProperty("wt.codebase.location", codebase.toString());
		System.setProperty("wt.manager.port", Integer.toString(port));
		// WTProperties is reset so the system properties set above are read.
		wt.util.WTProperties.reset();

		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(home.resolve("tomcat").toString());
		// Port 0 lets Tomcat pick any free port for its own connector.
		tomcat.setPort(0);
		// Called so a connector exists before start.
		tomcat.getConnector();
		Context context = tomcat.addContext("", codebase.toString());
		context.addApplicationListener(WTAppserverContextListener.class.getName());
		tomcat.start();
		try {
			assertTrue(RemoteMethodServer.ServerFlag && RemoteServerManager.ServerFlag);
			assertEquals("InService", System.getProperty("wt.manager.serviceName"));
			assertTrue(new File(System.getProperty("wt.logs.dir")).isDirectory());
			// The " after ALL_SERVICES_STARTED" suffix shows the echo service's listener received
			// that event during boot.
			assertEquals("echo:tomcat after ALL_SERVICES_STARTED", ServiceFactory.getService(EchoService.class).echo("tomcat"));
		} finally {
			tomcat.stop();
		}
	}
}
