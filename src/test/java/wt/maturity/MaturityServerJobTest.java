/*
 * Starts real server processes and checks, through the MethodServer log, that the maturity service
 * is started. A tool session then saves a promotion notice across the process boundary. The static
 * ServerFlag fields are cleared for the run and restored in the finally block, so later tests in
 * the same JVM see their previous values. The Servers handle is closed in that same block, so the
 * processes stop even if an assertion fails.
 */
package wt.maturity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.manager.RemoteServerManager;
import wt.manager.Servers;
import wt.method.RemoteMethodServer;
import wt.services.PartServices;
import wt.session.SessionContext;
import wt.session.SessionHelper;

/** From the start: the method server starts the registered maturity service; a tool saves a promotion notice through it. */
class MaturityServerJobTest {
	@Test
	void methodServerStartsMaturityServiceForTools() throws Exception {
		// Saved here because the test overwrites both flags and must put them back afterwards.
		boolean methodServerFlag = RemoteMethodServer.ServerFlag;
		boolean managerServerFlag = RemoteServerManager.ServerFlag;
		RemoteMethodServer.ServerFlag = false;
		RemoteServerManager.ServerFlag = false;
		// the maturity service, and the container service the exchange installer of the start needs
		Servers servers = new Servers(PartServices.services("7010", "6000"));
		try {
			servers.startBoth();
			// The full log is the failure message, so a missing start line shows what did start.
			assertTrue(servers.log("MethodServer").contains("Starting wt.maturity.StandardMaturityService"), servers.log("MethodServer"));

			// The temporary session is closed at the end of the block, and the administrator is
			// set inside it before any save.
			try (SessionContext.TempSessionContext session = new SessionContext.TempSessionContext()) {
				SessionHelper.manager.setAdministrator();
				PromotionNotice notice = PromotionNotice.newPromotionNotice("Remote release");
				notice.setNumber("pn-r1");
				notice.setConfiguration((MaturityBaseline) PersistenceHelper.manager.save(MaturityBaseline.newMaturityBaseline()));
				// 86,400,000 ms is one day after the epoch; the assertion below checks that this
				// exact timestamp survives the save.
				notice.setNeedBy(new java.sql.Timestamp(86_400_000L));
				notice = MaturityHelper.service.savePromotionNotice(notice);
				assertTrue(PersistenceHelper.isPersistent(notice));
				assertEquals("PN-R1", notice.getNumber());
				assertEquals(new java.sql.Timestamp(86_400_000L), notice.getNeedBy());
				// No targets were saved for this notice, so the query returns none.
				assertEquals(0, MaturityHelper.service.getPromotionTargets(notice).size());
			}
		} finally {
			servers.close();
			RemoteMethodServer.ServerFlag = methodServerFlag;
			RemoteServerManager.ServerFlag = managerServerFlag;
		}
	}
}
