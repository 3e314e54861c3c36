/*
 * Starts a server manager and a method server as child JVMs through Servers, once for the whole
 * class. From this JVM, acting as a client, it checks their startup logs, the manager's registered
 * servers, remote invocation and its refusals, and the launcher and monitor tools. It also checks
 * the published MBeans and finally stops both servers through the RemoteServerManager tool. The
 * tests run in Order and share one Servers instance, so every earlier test needs the servers still
 * running, and the last one shuts them down.
 */
package wt.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import wt.method.EchoService;
import wt.method.MethodServer;
import wt.method.RemoteMethodServer;
import wt.method.jmx.JmxConnectInfo;
import wt.services.ServiceFactory;
import wt.util.jmx.JmxConnectUtil;

/** Both servers started as child JVMs, tools run against them. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartJobsTest {
	/**
	 * Set in the BeforeAll method, which can be an instance method because of the per-class
	 * lifecycle.
	 */
	private Servers servers;
	/**
	 * The flags found on entry, put back in stop so later tests in the JVM see them unchanged.
	 */
	private boolean methodServerFlag;
	private boolean managerServerFlag;

	@BeforeAll
	void start() throws Exception {
		// this JVM is a client of the servers, whatever tests ran in it before
		methodServerFlag = RemoteMethodServer.ServerFlag;
		managerServerFlag = RemoteServerManager.ServerFlag;
		RemoteMethodServer.ServerFlag = false;
		RemoteServerManager.ServerFlag = false;
		// startBoth returns only after both child logs show their ready lines.
		servers = new Servers().startBoth();
	}

	@AfterAll
	void stop() throws Exception {
		servers.close();
		RemoteMethodServer.ServerFlag = methodServerFlag;
		RemoteServerManager.ServerFlag = managerServerFlag;
	}

	@Test
	@Order(1)
	void serverManagerBindsRegistryAndRunsLoadObjects() throws Exception {
		String log = servers.log("ServerManager");
		assertTrue(log.contains("Registry created"), log);
		assertTrue(log.contains("Creating wt.manager.StandardServerMonitor"), log);
		// The manager reports at least one registerServer call, coming from the method server.
		assertTrue(RemoteServerManager.getDefault().getInfo().registerServerCalls >= 1);
	}

	@Test
	@Order(2)
	void methodServerStartsServicesAndRegisters() throws Exception {
		String log = servers.log("MethodServer");
		// The echo service start line must come before the registration line in the method
		// server's log.
		assertTrue(log.indexOf("Starting wt.method.StandardEchoService") < log.indexOf("MethodServer registered with ServerManager"), log);
		Vector all = RemoteServerManager.getDefault().getAllServers("MethodServer");
		// Exactly one method server is registered under the MethodServer name.
		assertEquals(1, all.size());
		assertTrue(((MethodServer) all.get(0)).getInfo().totalMethods >= 0);
	}

	@Test
	@Order(3)
	void remoteInvocation() throws Exception {
		String where = (String) RemoteMethodServer.getDefault().invoke("where", "wt.method.RemoteProbe", null,
				new Class[] { String.class }, new Object[] { "test" });
		// The reply holds the child's pid, proving the call ran in the method server; with no
		// session principal set, the "as" part reads null.
		assertEquals("test served in " + servers.method.pid() + " ready=true as null", where);
		// Within a temporary administrator session, the reply ends with the Administrator name.
		try (wt.session.SessionContext.TempSessionContext session = new wt.session.SessionContext.TempSessionContext()) {
			wt.session.SessionHelper.manager.setAdministrator();
			assertTrue(((String) RemoteMethodServer.getDefault().invoke("where", "wt.method.RemoteProbe", null,
					new Class[] { String.class }, new Object[] { "admin" })).endsWith(" as Administrator"));
		}
		// The expected reply carries the marker "after ALL_SERVICES_STARTED" along with the echoed
		// text.
		assertEquals("echo:hi after ALL_SERVICES_STARTED", ServiceFactory.getService(EchoService.class).echo("hi"));
		// Both the method named secret and System.getProperty are refused with a
		// SecurityException.
		assertThrows(SecurityException.class,
				() -> RemoteMethodServer.getDefault().invoke("secret", "wt.method.RemoteProbe", null, new Class[0], new Object[0]));
		assertThrows(SecurityException.class, () -> RemoteMethodServer.getDefault().invoke("getProperty", "java.lang.System", null,
				new Class[] { String.class }, new Object[] { "user.home" }));
		// A signature that matches no RemoteProbe method gives an InvocationTargetException whose
		// target message names the class, method and parameter types.
		java.lang.reflect.InvocationTargetException missing = assertThrows(java.lang.reflect.InvocationTargetException.class,
				() -> RemoteMethodServer.getDefault().invoke("where", "wt.method.RemoteProbe", null, new Class[] { int.class, String.class },
						new Object[] { 1, "x" }));
		assertEquals("wt.method.RemoteProbe.where(int,java.lang.String)", missing.getTargetException().getMessage());
	}

	@Test
	@Order(4)
	void launcherCommand() throws Exception {
		// With -jc and JVM id 3, the tool prints a command line that carries -Dwt.jvm.id=3 and
		// ends with the method server main class; with -e, it prints export lines.
		String out = servers.run("wt.manager.WindchillCommand", "-jc", "MethodServer", "3");
		assertTrue(out.contains("-Dwt.jvm.id=3") && out.trim().endsWith("wt.method.MethodServerMain"), out);
		assertTrue(servers.run("wt.manager.WindchillCommand", "-e", "MethodServer").contains("export WT_HOME"));
	}

	@Test
	@Order(5)
	void clusterMonitorListsServers() throws Exception {
		String out = servers.run("wt.method.ClusterMonitor");
		// Exactly two cache server stub lines are expected, one for each running server.
		assertEquals(2, out.lines().filter(l -> l.startsWith("CacheManager$CacheServerStub")).count(), out);
	}

	@Test
	@Order(6)
	void serversPublishTheirMBeans() throws Exception {
		assertTrue(servers.run("wt.manager.jmx.ServerManagerRegistry").contains("cacheMaster=true"));
		MethodServer ms = (MethodServer) RemoteServerManager.getDefault().getServer("MethodServer");
		// Connects through the JMX connect info that the method server publishes in its server
		// info.
		try (JMXConnector c = JmxConnectUtil.getLocalConnector((JmxConnectInfo) ms.getInfo().jmxConnectInfo)) {
			MBeanServerConnection mbs = c.getMBeanServerConnection();
			assertEquals(Boolean.TRUE, mbs.getAttribute(new ObjectName("com.ptc:wt.type=MethodServer"), "Ready"));
		}
		try (JMXConnector c = JmxConnectUtil.getDefaultServerManagerLocalConnector()) {
			MBeanServerConnection mbs = c.getMBeanServerConnection();
			// One registerServer call and one MethodServerData bean match the single method server
			// started.
			assertEquals(1, mbs.getAttribute(new ObjectName("com.ptc:wt.type=ServerManager"), "RegisterServerCalls"));
			assertEquals(1, mbs.queryNames(new ObjectName("com.ptc:wt.type=MethodServerData,*"), null).size());
		}
	}

	@Test
	@Order(9)
	void remoteServerManagerPingAndStop() throws Exception {
		assertTrue(servers.run("wt.manager.RemoteServerManager").contains("Number of registerServer calls   = 1"));
		// With the argument 5, the tool makes five calls.
		assertTrue(servers.run("wt.manager.RemoteServerManager", "5").contains("Performing 5 calls..."));
		assertTrue(servers.run("wt.manager.RemoteServerManager", "stop").contains("Server Manager stopped."));
		// Stopping the manager also ends the method server, and each child must exit within 20
		// seconds.
		assertTrue(servers.method.waitFor(20, TimeUnit.SECONDS));
		assertTrue(servers.manager.waitFor(20, TimeUnit.SECONDS));
		assertTrue(servers.log("MethodServer").contains("MethodServer stopped"));
		assertFalse(servers.manager.isAlive());
	}
}
