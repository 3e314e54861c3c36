// Stand-in for the platform's keystore: named secrets of this installation kept in a properties
// file in the folder named by wt.keystore.location (by default <home>/keystore), made when first
// written and readable by its owner only.
package com.ptc.windchill.keystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import wt.util.WTProperties;

public class WTKeyStore {
	private final File file;
	private final Properties entries = new Properties();

	public WTKeyStore(String home) throws IOException {
		String dir = WTProperties.getLocalProperties().getProperty("wt.keystore.location", home + File.separator + "keystore");
		file = new File(dir, "wtkeystore.properties");
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				entries.load(in);
			}
		}
	}

	public synchronized String get(String key) {
		return entries.getProperty(key);
	}

	public synchronized void put(String key, String value) {
		entries.setProperty(key, value);
		try {
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				entries.store(out, null);
			}
			file.setReadable(false, false);
			file.setReadable(true, true);
		} catch (IOException e) {
			throw new IllegalStateException("keystore " + file + " cannot be written", e);
		}
	}
}
