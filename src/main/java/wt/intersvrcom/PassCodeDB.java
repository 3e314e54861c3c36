package wt.intersvrcom;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import wt.httpgw.WTURLEncoder;

/**
 * The public keys of master sites kept on disk for installations without a database (ultra
 * light): one X.509 encoded key file per master URL in the security key folder.
 */
public class PassCodeDB {
	/** The master URL under which the key of the named site is kept: the site name is that URL. */
	public static String getMasterURL(String name) {
		return name == null ? StandardInterSvrComService.MASTER_URL : name;
	}

	/** The public key kept for the master URL, or null if none is kept or it cannot be read. */
	public static PublicKey getPassCode(String masterURL) {
		if (masterURL == null) {
			return null;
		}
		File f = new File(InterSvrComConstants.WC_SECURITY_KEY_DIR, WTURLEncoder.encode(masterURL) + "." + InterSvrComConstants.PUBKEY);
		if (!f.isFile()) {
			return null;
		}
		try {
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Files.readAllBytes(f.toPath())));
		} catch (IOException | java.security.GeneralSecurityException e) {
			return null;
		}
	}
}
