/*
 * The setup lays out a home with an update zip and two Ant build files before the service starts:
 * install copies the zip into completedUpdate, and register writes registered.txt and deletes the
 * update folder. It then starts the inter-server communication service in ultra-light mode and
 * stores this site's public key under the master URL's encoded name. The first test checks what
 * the start left behind; the second signs pull URLs and streams them through PullUpdateFromMaster.
 */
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

import wt.method.RemoteMethodServer;
import wt.services.PartServices;
import wt.util.WTException;

/**
 * The master streams an update file to a cache site; the cache site's start applies the
 * update with Ant (install, then registration build file).
 */
class UpdateFromMasterJobTest {
	private static File home;

	@BeforeAll
	static void start() throws Exception {
		home = PartServices.home("target/update-from-master");
		System.setProperty("wt.codebase.location", new File("codebase").getAbsolutePath());
		System.setProperty("wt.intersvrcom.ultraLight", "true");
		File update = new File(home, "CCSTools/update");
		update.mkdirs();
		Files.write(new File(update, "CcsDsu.zip").toPath(), "update bytes".getBytes(StandardCharsets.UTF_8));
		File bin = new File(home, "bin/CCSTools");
		bin.mkdirs();
		// The build file paths are built from home, so Ant finds the files whatever its working
		// directory.
		Files.writeString(new File(bin, "install_ccsdsu.xml").toPath(), "<project default='install'><target name='install'>"
			+ "<copy file='" + home + "/CCSTools/update/CcsDsu.zip' tofile='" + home + "/CCSTools/completedUpdate/CcsDsu.zip'/>"
			+ "</target></project>");
		Files.writeString(new File(bin, "register_ccsdsu.xml").toPath(), "<project default='register'><target name='register'>"
			+ "<echo file='" + home + "/bin/CCSTools/registered.txt' message='registered'/><delete dir='" + home + "/CCSTools/update'/>"
			+ "</target></project>");
		RemoteMethodServer.ServerFlag = true;
		wt.manager.RemoteServerManager.ServerFlag = true;
		// The update and both build files must already exist here, because this start is what runs
		// them, as the first test checks.
		PartServices.start(InterSvrComService.class, StandardInterSvrComService.newStandardInterSvrComService(), true);
		File keys = new File(home, "CCSTools/key");
		keys.mkdirs();
		// The file name is the URL-encoded master URL plus .pubkey, and its content is the encoded
		// public key of the local site the start made.
		Files.write(new File(keys, wt.httpgw.WTURLEncoder.encode(StandardInterSvrComService.MASTER_URL) + ".pubkey").toPath(),
			InterSvrComHelper.service.getSiteSecurity(InterSvrComHelper.service.getLocalSite().getSecurityReference()).getPub().getEncoded());
	}

	@AfterAll
	static void stop() {
		RemoteMethodServer.ServerFlag = false;
		wt.manager.RemoteServerManager.ServerFlag = false;
	}

	/** The pull URL of the query, signed by this site (the master, whose public key the cache site keeps). */
	private static String signed(String query) throws Exception {
		return URLAuthenticator.sign(StandardInterSvrComService.MASTER_URL + "/wt.wrmf.transport.httptransport.HttpPipe/performPullIS?" + query, true);
	}

	/** The bytes a pull item of the URL gets, run as the receiving site's shipping service runs it. */
	private static byte[] pull(String url) throws WTException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PullUpdateFromMaster().runPull("findStream", url, out);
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
		// A second file exists, so a URL rewritten to name it could only be refused by the
		// signature check.
		Files.write(new File(install, "CcsInstallerBundle.zip").toPath(), new byte[] { 1, 2, 3 });
		Files.write(new File(install, "CcsInstallerBundle2.zip").toPath(), new byte[] { 4 });
		String url = signed("fileType=0&fileName=CcsInstallerBundle.zip");
		assertArrayEquals(new byte[] { 1, 2, 3 }, pull(url));
		// a URL changed after signing, or not signed, is refused
		assertThrows(WTException.class, () -> pull(url.replace("CcsInstallerBundle.zip", "CcsInstallerBundle2.zip")));
		// Cutting at &sign= drops the signature and every argument after it.
		assertThrows(WTException.class, () -> pull(url.substring(0, url.indexOf("&sign="))));
		// The name is properly signed, so only the file-name check can refuse it; decoded, it
		// climbs two folders up out of the install folder.
		String traversal = signed("fileType=0&fileName=..%2F..%2Fbin%2FCCSTools%2Fregistered.txt");
		assertTrue(assertThrows(WTException.class, () -> pull(traversal)).getMessage().contains("invalid file name"));
		// Signed as well, so the refusal comes from the file-type check.
		String type = signed("fileType=7&fileName=CcsInstallerBundle.zip");
		assertTrue(assertThrows(WTException.class, () -> pull(type)).getMessage().contains("invalid file type"));
	}
}
