package wt.intersvrcom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Properties;

import javax.crypto.KeyGenerator;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ptc.windchill.keystore.WTKeyStore;

import wt.httpgw.HTTPRequest;
import wt.method.RemoteMethodServer;
import wt.services.PartServices;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.wrmf.transport.WTTransportException;

/** A URL signed for a site (RSA and HMAC) verifies; a changed URL does not. */
class SiteSecurityJobTest {
	private static final String URL = "http://127.0.0.1:8080/wt/servlet/Pull?fileType=1&fileName=CcsDsu.zip";
	private static Site site;
	private static boolean enforced;

	@BeforeAll
	static void start() throws Exception {
		PartServices.home("target/site-security");
		System.setProperty("wt.codebase.location", new File("codebase").getAbsolutePath());
		RemoteMethodServer.ServerFlag = true;
		wt.manager.RemoteServerManager.ServerFlag = true;
		enforced = SessionServerHelper.manager.setAccessEnforced(false);
		PartServices.start(InterSvrComService.class, StandardInterSvrComService.newStandardInterSvrComService(), true);
		site = InterSvrComHelper.service.getLocalSite();
	}

	@AfterAll
	static void stop() {
		SessionServerHelper.manager.setAccessEnforced(enforced);
		RemoteMethodServer.ServerFlag = false;
		wt.manager.RemoteServerManager.ServerFlag = false;
	}

	/** The signed data (the URL before the signature) and the query arguments of a signed URL. */
	private static String[] split(String signed) {
		int at = signed.indexOf("sign=");
		Properties args = new HTTPRequest(signed).splitQueryString();
		return new String[] { signed.substring(0, at - 1), args.getProperty("sign"), args.getProperty("site"), args.getProperty("AUTH_CODE") };
	}

	@Test
	void localSiteAndItsKeyPairAreMadeAtStart() throws Exception {
		assertTrue(site.isLocalMaster());
		assertEquals("master", site.getName());
		assertEquals(WTProperties.getLocalProperties().getProperty("wt.intersvrcom.localSiteURL"), site.getUrl());
		SiteSecurity ss = InterSvrComHelper.service.getSiteSecurity(site.getSecurityReference());
		assertNotNull(ss.getPub());
		assertNotNull(ss.getPrv());
		assertNotNull(new WTKeyStore(null).get("SiteSecuritySecretKey"), "the private key's encryption key is kept in the keystore");
		assertEquals(site, InterSvrComHelper.service.getLocalSite(), "made once");
	}

	@Test
	void rsaSignedUrlVerifiesAndAChangedOneDoesNot() throws Exception {
		DigitalSignatureAuthenticator rsa = new DigitalSignatureAuthenticator();
		SiteSecurity ss = InterSvrComHelper.service.getSiteSecurity(site.getSecurityReference());
		String[] p = split(rsa.sign(URL, site, ss));
		assertEquals(URL, p[0]);
		assertEquals(site.getUrl(), p[2]);
		assertEquals("RSA", p[3]);
		assertTrue(rsa.verify(p[0], p[1], p[2]));
		assertFalse(rsa.verify(p[0].replace("fileType=1", "fileType=0"), p[1], p[2]));
		WTTransportException unknown = assertThrows(WTTransportException.class, () -> rsa.verify(p[0], p[1], "http://127.0.0.1:9/other"));
		assertTrue(unknown.getMessage().contains("intersvrcomResource/9"), unknown.getMessage());
	}

	@Test
	void rsaSignatureIsMadeOverASha256Digest() throws Exception {
		SiteSecurity ss = InterSvrComHelper.service.getSiteSecurity(site.getSecurityReference());
		String[] p = split(new DigitalSignatureAuthenticator().sign(URL, site, ss));
		java.security.Signature sha256 = java.security.Signature.getInstance("SHA256withRSA");
		sha256.initVerify(ss.getPub());
		sha256.update(p[0].getBytes(CharsetHelper.getCharSetNameForSigning()));
		assertTrue(sha256.verify(new wt.util.xml.io.Char3in4Decoder().decode(p[1].getBytes())));
	}

	@Test
	void receivedUrlIsCheckedAgainstTheSignatureOfTheSiteItNames() throws Exception {
		String signed = URLAuthenticator.sign(URL, null, null);
		assertTrue(URLAuthenticator.checkAuthentication(new HTTPRequest(signed)));
		assertFalse(URLAuthenticator.checkAuthentication(new HTTPRequest(signed.replace("fileName=CcsDsu", "fileName=Other"))));
		assertFalse(URLAuthenticator.checkAuthentication(new HTTPRequest(URL)), "unsigned");
	}

	@Test
	void macSignedUrlVerifiesOnlyWithTheSharedSecret() throws Exception {
		MacAuthenticator mac = new MacAuthenticator();
		WTKeyStore keyStore = new WTKeyStore(null);
		assertEquals(URL, mac.sign(URL, site, null), "no shared secret: the URL goes unsigned");
		assertThrows(WTTransportException.class, () -> mac.verify(URL, "AAAA", site.getUrl()));

		KeyGenerator gen = KeyGenerator.getInstance("HmacMD5");
		keyStore.put(StandardInterSvrComService.SECRET_KEY_KEYSTORE_KEY, Base64.encodeBase64String(gen.generateKey().getEncoded()));
		String[] p = split(mac.sign(URL, site, null));
		assertEquals("HmacMD5", p[3]);
		assertTrue(mac.verify(p[0], p[1], p[2]));
		assertFalse(mac.verify(p[0] + "&x=1", p[1], p[2]));
	}

	@Test
	void privateKeyIsForTheServerWithAccessEnforcementOff() throws Exception {
		SiteSecurity ss = InterSvrComHelper.service.getSiteSecurity(site.getSecurityReference());
		SessionServerHelper.manager.setAccessEnforced(true);
		try {
			assertThrows(wt.access.NotAuthorizedException.class, ss::getPrv);
		} finally {
			SessionServerHelper.manager.setAccessEnforced(false);
		}
		RemoteMethodServer.ServerFlag = false;
		try {
			WTException e = assertThrows(WTException.class, ss::getPrv);
			assertTrue(e.getMessage().contains("SERVER_ONLY_METHOD"), e.getMessage());
		} finally {
			RemoteMethodServer.ServerFlag = true;
		}
	}
	@Test
	void streamedSecurityCarriesThePublicKeyOnlyAndFindsThePrivateKeyInTheCache() throws Exception {
		SiteSecurity ss = InterSvrComHelper.service.getSiteSecurity(site.getSecurityReference());
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
			out.writeObject(ss);
		}
		SiteSecurity copy;
		try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
			copy = (SiteSecurity) in.readObject();
		}
		assertEquals(ss.getPub(), copy.getPub());
		assertEquals(ss.getLastGenerated(), copy.getLastGenerated());
		assertEquals(ss.getPrv(), copy.getPrv(), "the private key is not in the stream; the server's cache supplies it");

		byte[] b = bytes.toByteArray();
		byte[] version = java.nio.ByteBuffer.allocate(8).putLong(_SiteSecurity.EXTERNALIZATION_VERSION_UID).array();
		int at = indexOf(b, version);
		b[at + 7]++;
		try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(b))) {
			assertThrows(java.io.InvalidClassException.class, in::readObject, "an unknown layout version is refused");
		}
	}

	private static int indexOf(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++) {
			if (java.util.Arrays.equals(java.util.Arrays.copyOfRange(data, i, i + part.length), part)) {
				return i;
			}
		}
		throw new AssertionError("not found");
	}
}
