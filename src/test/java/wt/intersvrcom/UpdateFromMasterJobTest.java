package wt.intersvrcom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.httpgw.HTTPRequest;
import wt.httpgw.HTTPResponse;
import wt.method.RemoteMethodServer;
import wt.services.PartServices;
import wt.util.WTException;

/**
 * Job J3: the master streams an update file to a cache site; the cache site's start applies the
 * update with Ant (install, then registration build file).
 */
class UpdateFromMasterJobTest {
	private static File home;

	@BeforeAll
	static void start() throws Exception {
		home = PartServices.home("target/partjs-j3");
		System.setProperty("wt.codebase.location", new File("codebase").getAbsolutePath());
		System.setProperty("wt.intersvrcom.ultraLight", "true");
		File update = new File(home, "CCSTools/update");
		update.mkdirs();
		Files.write(new File(update, "CcsDsu.zip").toPath(), "update bytes".getBytes(StandardCharsets.UTF_8));
		File bin = new File(home, "bin/CCSTools");
		bin.mkdirs();
		Files.writeString(new File(bin, "install_ccsdsu.xml").toPath(), "<project default='install'><target name='install'>"
			+ "<copy file='" + home + "/CCSTools/update/CcsDsu.zip' tofile='" + home + "/CCSTools/completedUpdate/CcsDsu.zip'/>"
			+ "</target></project>");
		Files.writeString(new File(bin, "register_ccsdsu.xml").toPath(), "<project default='register'><target name='register'>"
			+ "<echo file='" + home + "/bin/CCSTools/registered.txt' message='registered'/><delete dir='" + home + "/CCSTools/update'/>"
			+ "</target></project>");
		RemoteMethodServer.ServerFlag = true;
		wt.manager.RemoteServerManager.ServerFlag = true;
		PartServices.start(InterSvrComService.class, StandardInterSvrComService.newStandardInterSvrComService(), true);
	}

	@AfterAll
	static void stop() {
		RemoteMethodServer.ServerFlag = false;
		wt.manager.RemoteServerManager.ServerFlag = false;
	}

	private static byte[] pull(String query) throws WTException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PullUpdateFromMaster().findStream(new HTTPRequest("http://127.0.0.1:8080/wt/servlet/Pull?" + query), new HTTPResponse(out));
		return out.toByteArray();
	}

	@Test
	void startOfCacheSiteRanBothUpdateBuildFiles() throws Exception {
		assertTrue(new File(home, "CCSTools/completedUpdate/CcsDsu.zip").isFile(), "install build file ran");
		assertEquals("registered", Files.readString(new File(home, "bin/CCSTools/registered.txt").toPath()));
		assertFalse(new File(home, "CCSTools/update").exists());
		assertTrue(Files.readString(new File(home, "target/logs/CCSStartUp.log").toPath()).contains("CCS update process completed."));
		assertTrue(InterSvrComHelper.service.getLocalSite().isReplica());
	}

	@Test
	void streamsTheChosenFileAndRefusesOthers() throws Exception {
		File install = new File(home, "CCSTools/install");
		install.mkdirs();
		Files.write(new File(install, "CcsInstallerBundle.zip").toPath(), new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, pull("fileType=0&fileName=CcsInstallerBundle.zip"));
		WTException traversal = assertThrows(WTException.class, () -> pull("fileType=0&fileName=..%2F..%2Fbin%2FCCSTools%2Fregistered.txt"));
		assertTrue(traversal.getMessage().contains("invalid file name"), traversal.getMessage());
		WTException type = assertThrows(WTException.class, () -> pull("fileType=7&fileName=CcsInstallerBundle.zip"));
		assertTrue(type.getMessage().contains("invalid file type"), type.getMessage());
	}
}
