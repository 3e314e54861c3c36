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

	/** The URLs of the masters whose keys are kept, in file name order; empty when none is kept. */
	public static java.util.Vector getMasters() {
		java.util.Vector masters = new java.util.Vector();
		String suffix = "." + InterSvrComConstants.PUBKEY;
		String[] names = new File(InterSvrComConstants.WC_SECURITY_KEY_DIR).list();
		if (names != null) {
			java.util.Arrays.sort(names);
			for (String name : names) {
				if (name.endsWith(suffix)) {
					masters.add(WTURLEncoder.decode(name.substring(0, name.length() - suffix.length())));
				}
			}
		}
		return masters;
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
